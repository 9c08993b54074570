/*
 * Turns a stream of accelerometer samples into movement flags. estimate takes each sample's
 * magnitude minus 9.8, smooths it with a low-pass filter and finds peak-to-valley swings around
 * that average. It records the swings by size in three ring buffers, whose sums set the walk,
 * drive and slight-movement states. It also keeps a 16-sample axis history to detect direction
 * changes, and a streak of samples with one axis held strongly one way. init must run before
 * estimate because it allocates the buffers; the movement, large-movement, drive and walk holds
 * count down only through the dec methods.
 */
package fenronor.parking.service;

import java.util.Arrays;

public class MobilityEstimation {

    private static final double lowPassWeight = 0.75;
    private static final double accelPeakLimit = 4.0;
    private static final int windowLength = 5;
    private static final int movementHoldCount = 5;

    // threshold definitions:
    private static final double jerkThreshold = 3.0;
    private static final double axisDeltaThreshold = 1.5;

    private static final int axisLag = 8; // lag between the compared history samples
    private static final int axisThreshold = 15;

    //hold history for direction detection
    private static final int maxHistory = 200;
    private static final int historyLength = 16;

    /**
     * Set to windowLength (5) in init; it scales every buffer length and the filter weight.
     */
    private int windowScale;

    private double[] historyX;
    private double[] historyY;
    private double[] historyZ;
    private double lastAccel;
    /**
     * axisChangeDiffSum, axisChangeDetected and driveStreak are static, so all instances share
     * them, and init on any instance resets the first two for all.
     */
    private static int axisChangeDiffSum;
    private static boolean axisChangeDetected;

    private static final int riseState = +1;

    private static final double maxPeakDelta = 6;
    private static final double minPeakDelta = 1;

    private static final double movementPeakDelta = 3;
    private static final double lightPeakDelta = 0.2;
    private static final double driveDeltaSmall = 0.4;
    private static final double driveDelta = 0.4;

    /**
     * +1 while values rise toward a peak, -1 while they fall toward a valley.
     */
    private int peakState;
    private double peak, valley;


    private static final int axisStepCount = 2;



    private double smoothedAccel; // low pass filter output


    /**
     * Sum of the clamped swing sizes now held in movementBuffer.
     */
    private double movementSum;
    private int movementCount;
    private int largeMovementCount;

    private int driveSum;
    private int driveState;

    private static final int driveBufferSize = 20;

    private static final int drivingThreshold = 10;
    private static final int driveStreakLimit = 10;
    /**
     * Not reset by init, so a streak carries over between inits.
     */
    private static int driveStreak = 0;


    private int slightSum;
    private static final int slightBufferSize = driveBufferSize;
    private int walkState;

    private static final int movementBufferSize = 15;
    private int movementIndex;
    private int slightIndex;
    private int driveIndex;
    private double[] movementBuffer;
    private int[] driveBuffer;
    private int[] slightBuffer;

    private int stepCount;

    public void init() {

        windowScale = windowLength;

        smoothedAccel = 0;

        movementCount = 0;
        driveState = 0;
        peakState = riseState;
        peak = 0;
        valley = 0;
        walkState = 0;


        movementIndex=0;
        driveIndex=0;
        slightIndex=0;
        movementSum=0;
        driveSum = 0;
        slightSum = 0;

        lastAccel = 0;
        stepCount = 0;

        // Buffer lengths are 75, 100 and 100 samples; each slot holds what was found on one
        // sample, so each sum covers that many recent samples.
        movementBuffer = new double[movementBufferSize* windowScale];
        driveBuffer = new int[driveBufferSize* windowScale];
        slightBuffer = new int[slightBufferSize* windowScale];

        Arrays.fill(movementBuffer,0);
        Arrays.fill(driveBuffer,0);
        Arrays.fill(slightBuffer,0);

        historyX = new double[historyLength];
        historyY = new double[historyLength];
        historyZ = new double[historyLength];

        Arrays.fill(historyX,0);
        Arrays.fill(historyY,0);
        Arrays.fill(historyZ,0);

        axisChangeDiffSum = 0;
        axisChangeDetected = false;

    }

    public void estimate(float x, float y, float z) {

        // With windowScale 5 the weight is 1/25, so each sample moves smoothedAccel 4% of the way
        // toward itself.
        double weight = (1.0 / (windowScale* windowLength));
        double weightLP = (1.0-weight);


        // Magnitude minus gravity, so a device at rest reads near zero.
        double absSuggest = Math.sqrt((double) x*x+(double) y*y+(double) z*z) - 9.8;


        // A rise of more than 1.5 between two consecutive samples starts a 10-step hold of large
        // movement.
        if (absSuggest - lastAccel > 1.5) {largeMovementCount = 10;};
        lastAccel = absSuggest;


        smoothedAccel = absSuggest * weight + weightLP * smoothedAccel;

        // force movement status throughout an entire window size
        if (absSuggest > jerkThreshold) {
            movementCount = movementHoldCount;
        }

        // Evicts the oldest slot before this sample's result is written; a positive movement slot
        // was one counted step, so stepCount drops with it.
        movementSum= movementSum-movementBuffer[movementIndex];
        if(movementBuffer[movementIndex]>0) {
            stepCount--;
        }
        movementBuffer[movementIndex]=0;

        driveSum= driveSum-driveBuffer[driveIndex];
        driveBuffer[driveIndex]=0;
        // driveSum can also fall through decSumDrive, so the eviction could push it below zero; it
        // is held at zero.
        if(driveSum<0) {
            driveSum=0;
        }

        slightSum= slightSum -slightBuffer[slightIndex];
        slightBuffer[slightIndex]=0;
        if(slightSum<0) {
            slightSum=0;
        }

        // find peaks
        if (peakState == riseState) { // upper part ( increasing values )
            if (absSuggest > peak) // still inside a rising state?
            {
                peak = absSuggest; // update local maxima

            }

            // find maxima: are we now under the moving average ( smoothedAccel )? --> falling state
            if (absSuggest < smoothedAccel) {

                // A finished rise is classed by its swing. Above 3 it counts as movement, clamped
                // to 1..6 (peak 5 and valley -1 give 6); otherwise, above 0.4 it counts as
                // driving. Any swing above 0.2 is also slight, so a swing of 2 adds to drive and
                // slight, and 0.3 to slight only.
                if (Math.abs(peak - valley) > jerkThreshold) {
                    double val=Math.min(Math.max(Math.abs(peak - valley), minPeakDelta), maxPeakDelta) ;
                    movementBuffer[movementIndex]= val;
                    movementSum = val + movementSum;
                    stepCount++;
                }else if (Math.abs(peak - valley)>driveDelta){
                    driveBuffer[driveIndex]= 1;
                    driveSum++;
                }
                if (Math.abs(peak - valley)>lightPeakDelta){
                    slightBuffer[slightIndex]= 1;
                    slightSum++;
                }

                peakState = -1; // switch to falling state
                // The valley starts at this sample and then tracks the minimum while values fall.
                valley = absSuggest;

            }


        } else if ( peakState == -1) {// lower part (decreasing values)

            if (absSuggest < valley) { // still falling?

                valley = absSuggest;
            }

            // detect rising state:
            if (absSuggest > smoothedAccel) {
                peakState = riseState;
                // A new rise starts from the current sample, so the peak never carries over from
                // the earlier rise.
                peak = absSuggest;
            }


        }
        movementIndex++;
        driveIndex++;
        slightIndex++;

        if(movementIndex>= movementBufferSize * windowScale) {
            movementIndex=0;
        }
        if(driveIndex>= driveBufferSize * windowScale) {
            driveIndex=0;
        }
        if(slightIndex>= slightBufferSize * windowScale) {
            slightIndex=0;
        }


        // For example, ten capped swings of 6 within the last 75 samples set walking; walkState is
        // only set here and only lowered by decWalking.
        if ( movementSum >= 60.0 ) {
            walkState = 1; // walking detected
        }

        // if there are enough steps we consider this is driving.
        if ( driveSum >= 15.0 ) {
            // Set once 15 medium swings fall within the last 100 samples.
            driveState = 1; // driving detected
        }

        //retrieve direction changes
        axisChangeDiffSum=calcAxisDiff(historyX)+calcAxisDiff(historyY)+calcAxisDiff(historyZ);

        // The sum is computed before this sample enters the history; the flag stays set until
        // clearAxisChangeDetected.
        if (axisChangeDiffSum> axisThreshold) { axisChangeDetected = true; };


        // add value og current estimation to history
        double minX = x; // minimum of recent x values
        double maxX = x; // maximum of recent x values

        double minY = y; // minimum of recent y values
        double maxY = y; // maximum of recent y values


        // Shifts the history one slot older and drops the oldest entry; min and max cover the new
        // sample plus the 15 previous ones.
        for (int i = (historyLength - 1) ; i>0; i--) {
            historyX[i] = historyX[i-1];
            historyY[i] = historyY[i-1];
            historyZ[i] = historyZ[i-1];

            minY = Math.min(minY, historyY[i]) ;
            minX = Math.min(minX, historyX[i]) ;

            maxY = Math.max(maxY, historyY[i]) ;
            maxX = Math.max(maxX, historyX[i]) ;

        }

        //add values for direction detection
        historyX[0] =(x);
        historyY[0]=(y);
        historyZ[0]=(z);


        // The streak grows only while every x value, or every y value, in the window is above 7
        // or below -7.
        if (minY>7 || minX>7 || (maxY<-7|| maxX<-7)) {
            driveStreak++;
        }  else {
            driveStreak = 0; //reset counter
        }
        // Capped at 10, so getDrivePosition turns true after ten qualifying samples in a row and
        // stays true until one sample fails.
        driveStreak = driveStreak>driveStreakLimit?driveStreakLimit:driveStreak;



    }


    /**
     * For k from 0 to 7, compares each sample with the one eight older, counts differences above 2
     * and below -2, and returns the larger count. Each axis thus adds at most 8, and the three
     * axes at most 24, against axisThreshold 15. The array needs at least 16 entries.
     */
    public int calcAxisDiff (double[] vector) {

        int i=0;
        int j=0;
        int k=0;
        while (k<axisLag) { //count changes pos vs. neg

            double axisChange = (vector[k]- vector[k + axisLag]);
            if (axisChange> 2 ) { j++; }
            if (axisChange< -2) { i++; }
            k++;

        }
        return i>j?i:j;
    }

    public int getMovement() {
        return movementCount > 0 ? 1 : 0;
    }

    public int getLargeMovement() {
        return largeMovementCount > 0 ? 1 : 0;
    }
    public int getSlightMovement() {
        // True when any swing above 0.2 finished within the last 100 samples.
        return slightSum > 0 ? 1 : 0;
    }
    public int getAxisChangeDiffSum() {
        return axisChangeDiffSum;
    }
    public boolean getDrivePosition() {
        return driveStreak == 10;
    }
    public boolean getAxisChangeDetected() {
        return axisChangeDetected;
    }
    public void clearAxisChangeDetected() {
        axisChangeDetected = false;
    }

    /**
     * movementCount is set only by estimate and falls only here, one step per call.
     */
    public void decMovement() {
        if (movementCount > 0) {
            movementCount--;
        }
    }

    public void decLargeMovement() {
        if (largeMovementCount > 0) {
            largeMovementCount--;
        }
    }

    /**
     * driveState falls only here once estimate has set it.
     */
    public void decDriving() {
        if (driveState > 0) {
            driveState--;
        }
    }

    public void decSumDrive() {
        if (driveSum > 0) {
            driveSum--;
        }
    }
    public int getSumDrive() {
        return driveSum;
    }
    public int getDriveState() { return driveState > 0 ? 1 : 0;	}


    public int getWalkState() {
        return walkState > 0 ? 1 : 0;
    }

    public void decWalking() {
        if (walkState> 0 ) {
            walkState--;
        }
    }

    /**
     * Equals the number of movement-class swings still inside the 75-sample movementBuffer window.
     */
    public int getStepCount()  { return stepCount;}
}
