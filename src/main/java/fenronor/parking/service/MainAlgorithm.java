/*
 * Tracks where a car was parked and whether its owner is heading back, from sensor and location
 * readings handed to run on every cycle. Each run call updates short GPS and network location
 * histories, estimates travel from them, and moves a state number through 1 driving, 2 collecting
 * parking samples, 3 parked, 4 away from the car and 5 near the car, with 0 reached after a failed
 * parking attempt. Along the way it averages slow GPS fixes into the parking spot, sums driven
 * distance, decides when GPS is wanted through the gpsOnUntil deadline, and scores an approach
 * toward the car. init creates the histories and points and set_state creates parkingSpot, so both
 * must be called before run. The getters expose the results, and getApproachChange clears its flag
 * as it reads it.
 */
package fenronor.parking.service;

import fenronor.pd.service.util.Point;

import android.location.Location;
import android.os.SystemClock;
import android.util.Log;

import java.util.Vector;

public class MainAlgorithm {
	
	// Algorithm tuning parameters
	public static final double DRIVING_SPEED = 6.0;				// minimal driving speed in m/s
	/**
	 * The trim loops in run drop entries older than this only while more than one entry remains,
	 * so the newest location is kept however old it is.
	 */
	private static final int LOCATION_HISTORY_MS = 15 * 60 * 1000;  // In how many milliseconds we keep some location points
	/**
	 * When a history grows past this count, its oldest entries are removed, again stopping at a
	 * single entry.
	 */
	private static final int LOCATION_MAX_COUNT = 60;				// Maximal count of recorded locations	

	private static final int LOCATION_TTL_S = 15 * 60;
	private static final int MAX_WALK_WAIT_S = 3 * 60;
	private static final int PARK_CONFIRM_SECONDS = 30;
	/**
	 * Only a state 4 GPS fix closer than this switches to state 5, while state 5 leaves only
	 * beyond PARKED_DISTANCE_M, so a fix 40 m away keeps whichever of the two states is current.
	 */
	private static final double PARK_CONFIRM_DISTANCE = 30; // Distance in meters to the parking spot below which the user is near the car again
										
	private static final double PARKED_DISTANCE_M = 50;				// distance in meters from the parking spot at which the user is away from the car	
	/**
	 * The count can be reached by real samples or by the jump of parkingStored to 5 when a
	 * non-slow fix ends sampling.
	 */
	private static final int MIN_PARKING_SAMPLES = 4;				// parking samples needed to accept the parking spot once walking was detected
	private static final int MAX_SAMPLE_COUNT = 5;					// maximal count of parking samples that are averaged				
	/**
	 * movementCounter must exceed this, so at least six net runs with a fast, moving GPS fix are
	 * needed before driving is detected.
	 */
	private static final int MIN_MOVEMENT_COUNT = 5;				// movements needed before switching to driving
	private static final double STOP_SPEED = 2;  					// Motion is considered stopped if below this speed in m/s							
	private static final int MAX_ACCURACY = 50;					    // Maximum accepted accuracy
	/**
	 * The test is a strict less-than, so a fix with accuracy of exactly 50 m does not count toward
	 * driving.
	 */
	private static final int ACCURACY_LIMIT = 50;				    // if low accuracy ignore movements			    
	/**
	 * run picks this or DRIVING_TIMEOUT_SHORT_S as TTD, depending on the inside flag.
	 */
	private static final int DRIVING_TIMEOUT_S = 2 * 60;					// Driving time in seconds after which GPS is used
	private static final int DRIVING_TIMEOUT_SHORT_S = 90;			// Shorter driving time for indoor mode
														
	private static final int APPROACH_ANGLE_DEGREES = 45;
	public static final int APPROACH_REASON_APPROACHING = 0;  // approaching car	
	public static final int APPROACH_REASON_SUDDENLY_NEAR = 1;// suddenly near to car
	public static final int APPROACH_REASON_BT = 2;  	     // near to car	 (Bluetooth connected)	
	public static final int APPROACH_REASON_CHARGER = 3;  	 // near to car	 (Charger connected)		
	
	// Global storage for debugging distance calculation
	public static double[] mDebugDistance = new double[2];	
	// Global storage for the debugging status line	
	String status = "";
	// Whether the previous run was in inside mode
	private boolean previousInside; 
	// Driving controlling variables
	public int mLastDriveState;	
	// time of the last gps fix while measuring the driven distance
	private long lastMoveTime=0;  	
	// Seconds without a gps fix after which GPS is switched on while measuring the driven distance
	private static int STALE_TIMEOUT_S = 120;
	// Distance in meters after which GPS is switched on while measuring the driven distance
	private static int MIN_DISTANCE_STEP_M =250;
	//converter from lat and long into meters
	private static final double METERS_PER_DEGREE = 111120.0;
	
	// Previous point used for the driven distance
	private Point previousPoint;
	// store state at previous run to detect state changes
	private int previousState; 
	
	// Global storage for parking
	private int state;     // State
	/**
	 * Lat -1000 marks an absent spot. After resetState, previousPoint refers to this same object,
	 * so in-place writes to Lat and Long move previousPoint as well.
	 */
	private Point parkingSpot; // Parked point	
	
	// Global storage for debugging purposes of parking process
	private long parkingTime;     // parking time		
	/**
	 * In state 2 this holds the sum of the sample accuracies, divided by n once the spot is
	 * accepted. A value of -1 marks a spot taken from the history without samples, and it turns
	 * approach tracking off.
	 */
	private int parkAccuracy;	
	/**
	 * Set to elapsedRealtime when state 2 is entered. getParkCandidateSeconds reports seconds
	 * since then.
	 */
	private long parkCandidateStart;

	// Global storage for walking detection
	private boolean walkingDetected;   

	// Global storage for parking stats
	private double maxDistanceFromCar;	
	/**
	 * Whole meters to the spot at the latest GPS fix while parkAccuracy is not -1. resetState sets
	 * it to -1.
	 */
	private int mLastKnownDistance;
	/**
	 * Taken from the newest GPS history entry minus its accuracy and floored at 0. A value of -1
	 * means unknown, and isNearby treats it as not near.
	 */
	private int mLastKnownNetworkDistance;
	
	// Global storage for approach
	private long approachTimer;
	/**
	 * Seconds since parkingTime. It is recomputed in states 2 to 5 and zeroed while driving.
	 */
	private long timeInParking;
	private double distanceFromCar;
	private double previousDistance;
	private double distanceToParking;	
	/**
	 * Sum of per-run distance decreases, each clipped to ±3 m. It is floored at -15 and capped at
	 * the current distance to the car.
	 */
	private double approachingToCarCounter;
	private int approachingToCarState;   // 1 = true if approaching the car
	private int approachDetected;        // 1 = true if an approach to the car was detected
	private int approachReason;  		 // one of APPROACH_REASON_*, -1 if none		
	private int approachChanged;  		 // 1 if the approach point changed since it was last read			
	
	// Distance from the car at the last approach point
	private double lastApproachDistance;
	
	/**
	 * Cleared at the start of every run and set to 1 only in the run that stores the first parking
	 * sample.
	 */
	private int mNewParkingSpot;
	private double sumlat = 0;
	private double sumlong = 0;
	/**
	 * Number of samples averaged into sumlat and sumlong. set_state starts it at 1 with the
	 * restored spot.
	 */
	private double n;
	/**
	 * Largest separation between history locations beyond their combined accuracies, recomputed by
	 * run whenever the state is not 1.
	 */
	private double cellTravel;
	/**
	 * Ranges from 0 to MAX_SAMPLE_COUNT. It is forced to 5 once a non-slow run follows the first
	 * sample, which ends sampling.
	 */
	private int parkingStored;	
	private int movementCounter;	// keeps count of movements based on changed location
	/**
	 * Coordinates from the previous run. A fast fix only counts as movement if they differ from
	 * the current ones.
	 */
	private double previousLat = 0;
	private double previousLong = 0;
	/**
	 * Recomputed on every run outside state 1 and then left unchanged while driving.
	 */
	boolean drivingGps;
	/**
	 * Set when travel passes DISTANCE_CELL_TRIGGER, so a later motion signal alone can request
	 * GPS. It is cleared once a GPS window is opened or no travel is seen.
	 */
	private boolean needAccuracy = false;
	/**
	 * The first parking sample. In state 2, distanceToParking is measured from it.
	 */
	private Point startPoint;
	/**
	 * Wall-clock milliseconds of the last history reset. Locations stamped at or before it are
	 * never added.
	 */
	private long lastResetTime;	
	/**
	 * elapsedRealtime baseline for the driving timer. It restarts while activityEnter is 0, on
	 * walking and on driveReset, and getDrivingCounter reports seconds since it.
	 */
	public long mDriveCounter;
	private long mStartTime;	
	/**
	 * Incremented once per run call while the GPS deadline lies ahead, so it counts runs, not
	 * seconds.
	 */
	private long mTotalGpsOnTime;		
	/**
	 * elapsedRealtime deadline: GPS is wanted while now is before it. Writing now-1000 switches
	 * the request off at once.
	 */
	private long gpsOnUntil;
	private boolean audioPlayed = false;
	private Point parkingCandidatePoint;
	private Point anchorPoint;
	private Point approachPoint;
	/**
	 * Before this time, state 4/5 approach checks only play a sound instead of opening a GPS
	 * window.
	 */
	private long nextGpsOnTime;
	/**
	 * When false, the GPS-request branches in run fire no matter what driving detection or
	 * distance say.
	 */
	private boolean keepGpsOn = true;
	/**
	 * GPS history. After the first entry, a location is appended only if it is newer than the last
	 * one and more than 50 m from it.
	 */
	Vector<Location> gpsLocations;

	public boolean isNetworkOn() {
		return networkOn;
	}

	private boolean networkOn = false;
	/**
	 * Meters driven, summed from consecutive GPS fixes while drivingDistance is on and the state
	 * is 1.
	 */
	private long drivenDistance;

	/**
	 * Network history, kept with the same add and trim rules as gpsLocations.
	 */
	Vector<Location> networkLocations;
	private boolean approachEnabled = false;
	private boolean wifiState = false;
	/**
	 * Meters within which the user counts as near the car. It also sets the 1.5x approach-scoring
	 * radius and the GPS scheduling distance.
	 */
	private int approachDistanceThreshold = 100;
	/**
	 * Only shown in the status text.
	 */
	private int runInterval = 15;
	
	
	/**
	 * The histories are created before resetLocationHistory, which reads them. On empty lists that
	 * call only stamps lastResetTime.
	 */
	public void init() {
		approachingToCarState = 0;
		approachDetected = 0;		
		approachingToCarCounter = 0.0;		
		parkingStored = 0;
		parkAccuracy = 0;
		lastResetTime = 0;
		gpsOnUntil = 0;
		movementCounter = 0;		
		// The points start at (0,0), which hasPreviousPoint reads as no point.
		startPoint= new Point(0,0);
		parkingCandidatePoint = new Point(0,0);
		anchorPoint= new Point(0,0);
		approachPoint= new Point(0,0);
	    previousPoint= new Point(0,0);
		approachingCounter=0;
		mDriveCounter = SystemClock.elapsedRealtime();		
		mLastDriveState = 0;
		distanceFromCar = -1;
		lastApproachDistance = -1;
		previousDistance = 0.0;
		parkCandidateStart = 0;
		mLastKnownNetworkDistance = -1;
		// A large distance, so no proximity rule fires before a real measurement exists.
		distanceToParking = 10000.0;
		mNewParkingSpot = 0;
		walkingDetected = false;
		approachReason = -1;		
		approachChanged=0;
		networkOn=false;
		nextGpsOnTime=0;
		gpsLocations = new Vector<Location>();
		networkLocations = new Vector<Location>();
		drivingDistance = false;
		resetLocationHistory();
	}
	
	/*
	 * Restores the algorithm state
	 */
	
	public void set_state(int state, int previousState, float lastParkLat,
			float lastParkLong, long lastParkTime,
			long lastParkAquiredTime, int parkingStored, long parkingTime,
			int maxDistanceFromCar, boolean walkingDetected,
			int lastKnownDistanceFromCar, int lastKnownNetworkDistanceFromCar,
			int parkingTimeForApproach, boolean downSampleParking, long drivenDistance) {				
		// Restores persisted values. Seeding sumlat and sumlong with the spot and n with 1 makes
		// the restored spot count as one sample in later averaging.
		this.state = state;
		this.previousState = previousState;
		this.parkingSpot = new Point(lastParkLat,lastParkLong);
		this.sumlat = lastParkLat;	
		this.sumlong = lastParkLong;
		this.n = 1;
		this.mStartTime = SystemClock.elapsedRealtime();
		this.mTotalGpsOnTime = 0;
		this.parkingStored = parkingStored;
		// parkingTime is wall-clock milliseconds, so a car parked 600000 ms ago gives 600 seconds
		// here.
		this.timeInParking = (System.currentTimeMillis() - parkingTime) / 1000;
		this.parkingTime = parkingTime;
		this.maxDistanceFromCar = maxDistanceFromCar;
		this.walkingDetected = walkingDetected;
		this.mLastKnownDistance = lastKnownDistanceFromCar;
		this.mLastKnownNetworkDistance = lastKnownNetworkDistanceFromCar;
		// run compares this value with elapsedRealtime, so the restored value is on that clock's
		// scale.
		this.approachTimer = parkingTimeForApproach;
		this.nextGpsOnTime= 0;
		this.drivingDistance=downSampleParking;
		this.drivenDistance=drivenDistance;
	}

	public String getStatus()
	{
		return status;	
	}
	
	/**
	 * True when approach is enabled or the debug bit is set, wifi is not flagged, and the spot has
	 * a measured accuracy.
	 */
	boolean shouldTrackApproach() {
		return (approachEnabled  || (MobilityService.mDebugMode & MobilityService.DEBUG_PARK_ALL_OVER) > 0) && !wifiState && parkAccuracy != -1;
	}
	
	private int approachingCounter = 0;
	
	/**
	 * With the default threshold of 100, a distance of 80 gives true, while -1 or 100 give false.
	 */
	boolean isNearby() {
		return (mLastKnownNetworkDistance != -1) && (mLastKnownNetworkDistance < approachDistanceThreshold);
	}
		
	/**
	 * One update cycle. In order, it counts movement and walking, runs the drive timer, schedules
	 * GPS, updates and trims the histories, estimates travel and requests GPS, refreshes the
	 * distance to the car, handles walking and the switch to driving, measures driven distance,
	 * advances the state switch, and finally scores approach and approach points. Later steps read
	 * values set by earlier ones in the same call, so reordering them changes results.
	 */
	public void run(boolean inside, boolean suppressDrivingGps, boolean btConnected, int activityEnter, int walking,
			int volumeLevel, int batteryGauge, double latitude, double longitude, double speed, 
			int gpsStatus, int batteryLevel, float accuracy, boolean charging, int wifiLevel, Location location, 
			boolean driveReset, int curActivity, int lastActivity, int motionConfidence, 
			boolean isMoving, int outsideTemperatureLevel) {
		boolean forceDriving=false;
		
		// status is rebuilt on every run, and later steps append to it.
		status = runInterval + decodeString(ENCODED_DATA[330], DECODE_KEY | 0x11, ENCODED_DATA[58]) + approachDistanceThreshold
				+ decodeString(ENCODED_DATA[330], DECODE_KEY | 0x11, ENCODED_DATA[58]) + approachEnabled
				+ decodeString(ENCODED_DATA[181], ENCODED_DATA[357] + 1, 265); 
		
		// A fresh object on every call, because startPoint and previousPoint may keep a reference
		// to it across runs.
		Point parkingCandidate = new Point(0,0);

		parkingCandidate.Lat = latitude;
		parkingCandidate.Long = longitude;
		
		// Only a fast GPS fix at new coordinates adds one. Any other run subtracts one, with a
		// floor of 0.
		if (speed>DRIVING_SPEED&&gpsStatus==1){
			if (previousLat!=latitude||previousLong!=longitude){
				movementCounter++;
			}
		} 
		else{
			movementCounter--;
			if (movementCounter<0){
				 movementCounter=0;
			}
		}
		previousLong=longitude;	
		previousLat=latitude;
		
		// Loud volume or walking raises the counter, and walking is forced to 1 only when the
		// counter hits its cap of 15. Otherwise the counter falls by one per run, down to 0.
		if (volumeLevel>12||walking==1){
			approachingCounter++;
			if (approachingCounter>15){
				approachingCounter=15;
				walking=1;
			}
		}
		else if (!(approachingCounter<=0)){
			approachingCounter--;
		}
		
		// Inside mode clears walking, but the activity check just below can set it again.
		if (inside){
			walking=0;
		}

		// && binds tighter than ||, so this means activity 2 now, or activity 2 before and 5 now.
		if(curActivity==2||lastActivity==2 && curActivity==5){
			walking=1;
			approachingCounter++;
		}

				
		// TTD is 90 seconds in inside mode and 120 otherwise.
		int TTD = inside ? DRIVING_TIMEOUT_SHORT_S : DRIVING_TIMEOUT_S; 
		// The timer restarts on the rise of activityEnter and keeps restarting while it is 0, so
		// it measures how long activityEnter has been 1.
		if (activityEnter==1 && mLastDriveState==0)
		{
			mDriveCounter = SystemClock.elapsedRealtime();
		}
		mLastDriveState = activityEnter;
		if(mLastDriveState==0){
			mDriveCounter = SystemClock.elapsedRealtime();
		}
		
		if (gpsOnUntil>SystemClock.elapsedRealtime())
		{
			mTotalGpsOnTime++;
		}
		// While driving, a GPS fix ends the GPS request by moving the deadline into the past.
		if(state==1&&gpsStatus==1)
		{
			gpsOnUntil=SystemClock.elapsedRealtime()-1000;
		}
		// In states 4 and 5, a good fix sets the next GPS time from the distance beyond the
		// threshold. For example, 300 m with threshold 100 gives 200/2*1000 = 100000 ms. While
		// approachTimer runs, the wait is at least 60 s.
		if (gpsStatus==1&&accuracy<50){
			if (state==4||state==5){				
				int distance =(int)getAbsDistance(parkingCandidate,parkingSpot)-approachDistanceThreshold;
				if (distance<0) distance=0;
				long timeToWaitForGps = distance/2*1000L;
				if(approachTimer>SystemClock.elapsedRealtime()&&timeToWaitForGps<(60*1000)){
					timeToWaitForGps=60*1000;
				}
				nextGpsOnTime=SystemClock.elapsedRealtime()+timeToWaitForGps;
			}				
		}		
		
		// Each flag turns true only when a non-empty history gains a new entry in this run.
		boolean sat=false;
		boolean cell=false;
		
		// This branch feeds gpsLocations, and the else branch feeds networkLocations.
		if(location!=null&&location.getProvider().equals(decodeString(ENCODED_DATA[25], ENCODED_DATA[19], 334))){
			if (gpsLocations.size()==0)
			{
				if(location!=null&&location.getTime()>lastResetTime){
					gpsLocations.add(location);
				}
			}
			else{
				if(location!=null&&location.getTime()>lastResetTime){
					Location lastGps  = gpsLocations.lastElement();
					if(location.getTime()>lastGps.getTime()&&getAbsDistance(location,lastGps)>50){
						gpsLocations.add(location);
						sat=true;
					}
				}	
			}
		}
		else{
			if(location!=null&&location.getProvider().equals(decodeString(ENCODED_DATA[6], ENCODED_DATA[357] + 1, 220))){
				if (networkLocations.size()==0)
				{
					if(location!=null&&location.getTime()>lastResetTime){
						networkLocations.add(location);
					}
				}
				else{
					if(location!=null&&location.getTime()>lastResetTime){
						Location lastGps  = networkLocations.lastElement();
						if(location.getTime()>lastGps.getTime()&&getAbsDistance(location,lastGps)>50){
							networkLocations.add(location);
							cell=true;
						}
					}	
				}
													
			}
		}
		// Example: with three entries all older than 15 minutes, two are removed and the newest
		// stays.
		while(gpsLocations.size()>1&&gpsLocations.firstElement().getTime()+LOCATION_HISTORY_MS<System.currentTimeMillis()||gpsLocations.size()>LOCATION_MAX_COUNT){
			gpsLocations.remove(0);
			if(gpsLocations.size()==1){
				break;
			}
		}
		
		while(networkLocations.size()>1&&networkLocations.firstElement().getTime()+LOCATION_HISTORY_MS<System.currentTimeMillis()||networkLocations.size()>LOCATION_MAX_COUNT){
			networkLocations.remove(0);
			if(networkLocations.size()==1){
				break;
			}
		}
		// Travel is estimated only outside driving. While driving, needAccuracy is simply cleared.
		if (state!=1)
		{
			// Uses every ordered pair, including an entry with itself. Two fixes 400 m apart with
			// accuracies 30 and 20 give 350.
			double maxsat=-9999;
			if (gpsLocations.size()>1){
				for (int i = 0;i<gpsLocations.size();i++){
					for (int k = 0;k<gpsLocations.size();k++){
						double solid=getAbsDistance(gpsLocations.get(i),gpsLocations.get(k))-gpsLocations.get(i).getAccuracy()-gpsLocations.get(k).getAccuracy(); 
						if(!(maxsat>solid)){
							maxsat=solid;
						}
					}	
				}					
			}
			// Only pairs that include the newest network entry count, measured the same way.
			double maxcell=-9999;
			if (networkLocations.size()>1){
				for (int i = 0;i<networkLocations.size()-1;i++){
					double solid = getAbsDistance(networkLocations.lastElement(),networkLocations.get(i))-networkLocations.lastElement().getAccuracy()-networkLocations.get(i).getAccuracy();
					if(!(maxcell>solid)){
						maxcell=solid;
					}
				}	
			}								
						
			// Here cellTravel counts only a history that gained an entry in this run.
			cellTravel=0;
			if (cell){
				cellTravel=maxcell;
			}
			if (sat){
				cellTravel=cellTravel>maxsat?cellTravel:maxsat;
			}
			
			drivingGps=false;

			// The branches are tried in priority order, and only the first that matches sets
			// statusText and the GPS decision.
			if (btConnected&&charging&&inside){
				statusText=decodeString(ENCODED_DATA[19], -ENCODED_DATA[248], 328);
				forceDriving=true;
			}
			else if (cellTravel>DISTANCE_CELL_TRIGGER){
				statusText=decodeString(ENCODED_DATA[19], 30, 300);
				needAccuracy=true;
				if (activityEnter ==1||(motionConfidence>50&&isMoving)){
					drivingGps=true;
				}
			}
			else if ((activityEnter ==1||(motionConfidence>50&&isMoving))&& needAccuracy==true)
			{
				statusText=decodeString(ENCODED_DATA[19], ENCODED_DATA[133], 498);
				drivingGps=true;
			}
			else if (cellTravel>0 && (inside || btConnected) ){
				statusText=decodeString(ENCODED_DATA[19], ENCODED_DATA[20], ENCODED_DATA[20] | 0x20c);
				drivingGps=true;
			}
			else if ((activityEnter ==1||(motionConfidence>50&&isMoving))&&state==2)
			{				
				statusText=decodeString(ENCODED_DATA[442], ENCODED_DATA[133], -ENCODED_DATA[391]);
				drivingGps=true;
			}
			else if (activityEnter == 1 && SystemClock.elapsedRealtime()-mDriveCounter>TTD*1000)	{			
				statusText=decodeString(ENCODED_DATA[442], ENCODED_DATA[20] - 1, (ENCODED_DATA[20] - 1) | 0x20);
				if (!suppressDrivingGps){
					drivingGps=true;	
				}
			}
			else if (activityEnter == 1 && btConnected){
				statusText=decodeString(ENCODED_DATA[442], ENCODED_DATA[75], 457);
				drivingGps=true;
			}
			else
			{
				if (curActivity == 0 && isMoving){
					statusText=decodeString(ENCODED_DATA[442], ENCODED_DATA[443], ENCODED_DATA[26]);
					drivingGps=true;
				}
			}
		
			// Grouped as (drivingGps && !wifiState) || !keepGpsOn. The 45000 ms window opens only
			// if the old deadline passed more than 5 s ago, so a running window is not restarted.
			if (drivingGps&& !wifiState||!keepGpsOn)
			{
				needAccuracy=false;	
				if (gpsOnUntil<SystemClock.elapsedRealtime()-5000){
					gpsOnUntil=SystemClock.elapsedRealtime()+(1*30)*1500;
				}
			}
		
			// Afterwards cellTravel holds the larger value of both histories, whether or not they
			// grew. getCellTravel and the needAccuracy reset read this value.
			cellTravel=maxsat>maxcell?maxsat:maxcell;
			if (cellTravel<=0){
				needAccuracy=false;
			}
		}
		else
		{
			needAccuracy=false;			
		}
		
		// -1000 marks a spot cleared by resetParking.
		if (parkingSpot.Lat != -1000 && (networkLocations.size()>0||gpsLocations.size()>0))
		{
			if (gpsLocations.size()>0)
			{				
				// For example, 120 m from the spot with accuracy 30 gives 90.
				mLastKnownNetworkDistance=(int)getAbsDistance(gpsLocations.lastElement(), parkingSpot);
				mLastKnownNetworkDistance -= gpsLocations.lastElement().getAccuracy();
			}
	
			if ( mLastKnownNetworkDistance<0) mLastKnownNetworkDistance=0;
			if(shouldTrackApproach())
			 status+=decodeString(ENCODED_DATA[181], ENCODED_DATA[72], 241);
			else status+=decodeString(ENCODED_DATA[181], -ENCODED_DATA[391], 263);
		}
		
		// While nextGpsOnTime lies ahead, one sound is played and audioPlayed stops repeats. After
		// that time, the latch resets and a 30 s GPS window opens once the user is within the
		// threshold.
		if (approachingCounter > 0 && (state == 4 || state == 5)
				&& shouldTrackApproach()) {
			status += decodeString(ENCODED_DATA[23], DECODE_KEY + 4, (DECODE_KEY + 4) | 0x40);																					
				if (nextGpsOnTime>SystemClock.elapsedRealtime()){
					if((MobilityService.mDebugMode & MobilityService.DEBUG_LOGCAT_OUTPUT) > 0)
						Log.e(decodeString(ENCODED_DATA[357], ENCODED_DATA[442] - 1, 275),
								decodeString(-ENCODED_DATA[474], ENCODED_DATA[26], ENCODED_DATA[26] | 0x185)); 
					if (!audioPlayed) { 
							MobilityService.playSound(8);
							audioPlayed = true;
					}
				}
				else{	
					audioPlayed = false;
					if ((mLastKnownNetworkDistance < approachDistanceThreshold && mLastKnownNetworkDistance != -1) || !keepGpsOn) {
						if (gpsOnUntil<SystemClock.elapsedRealtime()-5000){
							gpsOnUntil = SystemClock.elapsedRealtime()+1000 * 30;
						}
						statusText = decodeString(ENCODED_DATA[442], ENCODED_DATA[442] - 4, 402);
					}
				}	
			}
		
		
		// Walking restarts the drive timer and clears movement. Histories are reset except in
		// states 1 and 2, where they still feed driving and spot selection.
		if (walking == 1)  {
			walkingDetected = true;
			mDriveCounter = SystemClock.elapsedRealtime();
			movementCounter = 0;			
			if (state != 1 && state != 2)
			{
				resetLocationHistory();
			}
		}
		
		if (driveReset)
		{
			mDriveCounter = SystemClock.elapsedRealtime();
		}
		// driveReset is a parameter, so this only affects the state 1 check below in this same
		// call.
		if ((5 == curActivity || 2 == curActivity || 1 == curActivity)&&isMoving)
		{
			driveReset = true;
		}
		
		if (state != 1)
		{
			// From states 0, 4 and 5 the approach and parking data are reset first. From states 2
			// and 3 they carry over into driving.
			if ((speed  > DRIVING_SPEED) && (gpsStatus == 1) && accuracy < ACCURACY_LIMIT && movementCounter>MIN_MOVEMENT_COUNT)
			{			
				if (state == 5 || state == 4 || state == 0)
				{
					resetState();
				}
				state = 1;
			}
			if (forceDriving==true)
			{			
				if (state == 5 || state == 4 || state == 0)
				{
					resetState();
				}			
				state = 1;
			}
		} 
		
		// While measuring distance, a 15 s GPS window opens when a new GPS entry lies more than
		// MIN_DISTANCE_STEP_M from the previous point, or when there is no previous point.
		if (drivingDistance && state == 1){
			if (sat) {
				if (hasPreviousPoint() && gpsLocations.size() > 0) {
						if (getAbsDistance(gpsLocations.get(gpsLocations.size() - 1),
								previousPoint) > MIN_DISTANCE_STEP_M)	{
						gpsOnUntil = SystemClock.elapsedRealtime() + 15000;
					}
				} else {
					gpsOnUntil = SystemClock.elapsedRealtime() + 15000;
				}
			}
			// With the default of 120, no fix for more than 120 s also opens a 15 s window. A
			// timeout of 0 turns this check off.
			if ((lastMoveTime < SystemClock.elapsedRealtime()- STALE_TIMEOUT_S*1000) && (STALE_TIMEOUT_S > 0))
				gpsOnUntil = SystemClock.elapsedRealtime() + 15000; // 15 sec
			if (gpsStatus == 1) {
				lastMoveTime=SystemClock.elapsedRealtime();
				// Distance is only added from the second fix on.
				if (hasPreviousPoint())
					drivenDistance += (long) getAbsDistance(previousPoint, parkingCandidate);
				// The next fix measures its step from this run's position.
				previousPoint = parkingCandidate;
			}
		}
		
		mNewParkingSpot = 0;
		
		switch(state)
		{
		case 1: // driving
			// Clear all cached results
			timeInParking=0;
			parkingStored=0;
			movementCounter = 0;			
								
			// previousInside lets leaving inside mode end driving just like a drive reset or
			// walking. The check never passes while inside.
			if ((driveReset || walking == 1 || previousInside) && !inside)
			{
				state = 2;		
				walkingDetected = false;
				timeInParking = 0;		
				// A 60 s GPS window is opened to collect parking samples.
				gpsOnUntil = SystemClock.elapsedRealtime() + 1000 * 60;
				statusText = decodeString(ENCODED_DATA[442], ENCODED_DATA[0], 124);
				parkCandidateStart = SystemClock.elapsedRealtime();
				parkingTime = System.currentTimeMillis();
				// A slow GPS fix at this moment becomes the first sample straight away.
				if(gpsStatus == 1 && (speed<STOP_SPEED))
				{	
					MobilityService.playSound(9);								
					startPoint = parkingCandidate;
					parkingStored=1;
					sumlat = parkingCandidate.Lat;
					sumlong = parkingCandidate.Long;
					n = 1;
					mNewParkingSpot=1;
					parkingSpot.Lat = parkingCandidate.Lat;
					parkingSpot.Long = parkingCandidate.Long;
					parkAccuracy = (int)accuracy;
				}
			} 
			break;
		case 2: // collecting parking samples
			timeInParking=(System.currentTimeMillis()-parkingTime)/1000;
			// Slow GPS fixes are averaged into the spot, up to MAX_SAMPLE_COUNT samples.
			// parkAccuracy is summed here and divided by n on acceptance.
			if(gpsStatus == 1 && (speed<STOP_SPEED))
			{										
				if (parkingStored==0)
				{
					MobilityService.playSound(9);
					parkingStored = 1;
					startPoint = parkingCandidate;
					sumlat = parkingCandidate.Lat;
					sumlong = parkingCandidate.Long;
					n = 1;
					mNewParkingSpot=1;
					parkingSpot.Lat = parkingCandidate.Lat;
					parkingSpot.Long = parkingCandidate.Long;
					parkAccuracy = (int)accuracy;
					gpsOnUntil = SystemClock.elapsedRealtime()+ 1000 * 10;		
				}
				else
				{	
					// Example: samples at Lat 10.0 and 10.2 give a sum of 20.2 with n 2, so the
					// spot Lat becomes 10.1.
					if (parkingStored<MAX_SAMPLE_COUNT)
					{	
						sumlat += parkingCandidate.Lat;
						sumlong += parkingCandidate.Long;
						n++;
						parkingStored++;
						parkAccuracy += (int)accuracy;
						parkingSpot.Lat = sumlat/n;
						parkingSpot.Long = sumlong/n;
						// The 10 s window is extended only after the previous one has lapsed by
						// more than 2 s.
						if (gpsOnUntil<SystemClock.elapsedRealtime()-2000 ){																								
										gpsOnUntil = SystemClock.elapsedRealtime() + 1000 *10;
							 }
						
					}
				}	
				distanceToParking = getAbsDistance(parkingCandidate, startPoint);									
			}
			else
			{
				// After the first sample, any run without a slow fix ends sampling by jumping to
				// 5, which already meets MIN_PARKING_SAMPLES.
				if (parkingStored > 0)
				{
					parkingStored = 5;					
				}
			}
			
			// n counts only averaged samples. For example, two samples with accuracies summing to
			// 40, then jumped to 5, give 40/2 = 20.
			if (walkingDetected && parkingStored >= MIN_PARKING_SAMPLES)
			{
				parkAccuracy = (int)(parkAccuracy/n);
				state = 3;				
				if (hasPreviousPoint())
					drivenDistance += (long) getAbsDistance(previousPoint, parkingSpot);
				previousPoint = parkingSpot;
			}
			// After 60 s of walking without enough samples, the spot is taken from the newest
			// network location, or the newest GPS one if there is no network history. parkAccuracy
			// -1 then switches approach tracking off.
			if (walkingDetected &&  (timeInParking>60) && parkingStored < MIN_PARKING_SAMPLES)
			{
				state = 3;
				parkAccuracy = -1;
				
				if (networkLocations.size()>0||gpsLocations.size()>0){
					if (networkLocations.size()>0){
						parkingSpot.Lat = networkLocations.lastElement().getLatitude();
						parkingSpot.Long = networkLocations.lastElement().getLongitude();
					}
					else
					{
						parkingSpot.Lat = gpsLocations.lastElement().getLatitude();
						parkingSpot.Long = gpsLocations.lastElement().getLongitude();			
					}	
				}
				
				if (hasPreviousPoint())
					drivenDistance += (long) getAbsDistance(previousPoint, parkingSpot);
				previousPoint = parkingSpot;
				gpsOnUntil =SystemClock.elapsedRealtime()-1000; //disable gps for now
							
			}
			// No walking detected within 15 minutes
			if (!walkingDetected && timeInParking > 60*15)
			{				
				// Without walking, the parking attempt is dropped and the histories are reset.
				mDriveCounter = SystemClock.elapsedRealtime();
				state = 0;				
				gpsOnUntil =SystemClock.elapsedRealtime()-1000; //disable gps for now
				resetState();
				resetLocationHistory();
			}
			break;
		// After 3 minutes the state moves to 5 whatever the distance, and state 5 drops to 4 at
		// the next fix farther than 50 m.
		case 3: // parked
			timeInParking=(System.currentTimeMillis()-parkingTime)/1000;
			if (gpsStatus == 1)
			{
				distanceToParking = getAbsDistance(parkingCandidate, parkingSpot);
			}
			if (timeInParking>3*60)
			{					
				state = 5;
				mDriveCounter = SystemClock.elapsedRealtime();
				resetLocationHistory();
			}
			break;
		// Only a GPS fix can move state 4 to 5.
		case 4: // away from the car
			timeInParking=(System.currentTimeMillis()-parkingTime)/1000;
			if (gpsStatus == 1 )
			{
				distanceToParking = getAbsDistance(parkingCandidate, parkingSpot);
				if (distanceToParking < PARK_CONFIRM_DISTANCE)
				{
					state = 5;
				}				
			}
			break;
		case 5: // near the car
			timeInParking=(System.currentTimeMillis()-parkingTime)/1000;
			if(gpsStatus == 1 )
			{
				distanceToParking = getAbsDistance(parkingCandidate, parkingSpot);
				if ((distanceToParking > PARKED_DISTANCE_M))
				{
					approachingToCarState = 0;
					state = 4;
				} 
			}	
			break;
		}
				
		// Read on the next run to end driving after inside mode.
		previousInside = inside;

		status += statusText;
		
		status += decodeString(ENCODED_DATA[181], ENCODED_DATA[357] + 1, 265);
		
		// The distance is refreshed only from a GPS fix with known spot accuracy. The first such
		// fix sets both values equal, so its change is 0.
		if ((gpsStatus == 1 && parkAccuracy != -1))
		{
			if (distanceFromCar == -1)
			{
				distanceFromCar = distanceToParking;
				previousDistance = distanceFromCar;
			}
			else
			{
				previousDistance = distanceFromCar;
				distanceFromCar = distanceToParking;
			}
			// update the last known distance whenever we have a gps fix
			mLastKnownDistance = (int)distanceToParking;
		}
		else
		{
			// Without a fix the distance becomes -1, which resets the next first-fix handling.
			distanceFromCar = -1;
		}
		
		
		/*
		 * Calculate if the user is approaching from distance to car
		 */

		if ((state == 4 || state == 5) && parkAccuracy != -1)
		{			
		// Within 1.5 times the threshold (150 m for 100), each walking run adds the decrease in
		// distance, clipped. For example, 80 m to 75 m adds 3, and 70 m to 74 m adds -3.
		if (distanceFromCar < ((approachDistanceThreshold*3) / 2) && gpsStatus == 1){
			if (gpsStatus == 1 && accuracy < 100 && (approachingCounter>0)){
					double distanceChange = (previousDistance-distanceFromCar);
					if (distanceChange>3){
						distanceChange = 3;
					}	
					else if(distanceChange<-3){
						distanceChange = -3;
					}
					approachingToCarCounter += distanceChange;
			}
		}else{
	        //else decay towards zero
			approachingToCarCounter=approachingToCarCounter*0.95;			
		}

		if (approachingToCarCounter<-15){
			approachingToCarCounter = -15;
		}
		
		// Example: 20 m away with the counter at 12 gives 12 > 10 and 12 > 7.5, so an approach is
		// detected. The reason is kept even when detection later clears.
		if ((gpsStatus == 1 && distanceFromCar<approachDistanceThreshold && approachingToCarCounter>(distanceFromCar/2)&&approachingToCarCounter>7.5)){
			approachDetected = 1;
			approachReason = APPROACH_REASON_APPROACHING;
		}
		else
		{
			approachDetected = 0;
		}
		// The counter can never exceed the distance, so near the car it shrinks with it.
		if (approachingToCarCounter > distanceFromCar&&distanceFromCar!=-1){
			approachingToCarCounter = distanceFromCar;
		}
		if (approachingToCarCounter==0){
			approachDetected=0;
		}		
		}
		else {
			// The score is reset whenever approach scoring does not apply.
			approachingToCarCounter = 0;
		}
		
		// Set on the step from 4 to 5 after 3 minutes parked, and cleared when state 5 drops back
		// to 4.
		if (previousState == 4 && state == 5&&timeInParking>3*60){
			approachingToCarState = 1;
		}
		
		// count approach
		if ((state == 4 || state == 5) && parkAccuracy != -1)
		{
			// A sudden-near detection needs an approach timer still running, recent walking, a GPS
			// fix and less than 15 m.
			if (timeInParking>3*60 && approachTimer > SystemClock.elapsedRealtime() && approachingCounter>0 && gpsStatus==1&&distanceFromCar<15)
			{
				approachDetected = 1;	
				approachReason=APPROACH_REASON_SUDDENLY_NEAR;
			}
			
		// approachTimer is 0 only if no approach has started since the last reset.
		if (timeInParking>3*60&&approachTimer==0&&
					btConnected)
			{				
				approachDetected = 1;	
				approachReason=APPROACH_REASON_BT;
			}
		}
	
			
		if (approachReason == APPROACH_REASON_BT) status+=decodeString(DECODE_KEY + 3, 30, 427);
		else if (approachReason == APPROACH_REASON_SUDDENLY_NEAR) status+=decodeString(DECODE_KEY + 3, ENCODED_DATA[75] + 1, 216);
		else if (approachReason == APPROACH_REASON_APPROACHING) status+=decodeString(DECODE_KEY + 3, ENCODED_DATA[133], 157);
		
		// Each detection extends the timer to 10 minutes. The first approach point is recorded
		// once per timer window, when lastApproachDistance is still -1.
		if (approachDetected == 1)
		{
			approachTimer = SystemClock.elapsedRealtime() + 1000 * 60 * 10;
			if(lastApproachDistance == -1 && gpsStatus == 1){
				lastApproachDistance = distanceFromCar	;
				approachChanged = 1;
				approachPoint.Lat = parkingCandidate.Lat;
				approachPoint.Long = parkingCandidate.Long;
			}
		}

		// While the timer runs, the approach point moves when the distance changes by more than 25
		// m, for example 60 m to 30 m.
		if (approachTimer > SystemClock.elapsedRealtime())
		{
			if(lastApproachDistance > 0 && distanceFromCar > 0 && Math.abs(lastApproachDistance - distanceFromCar )>25  && gpsStatus == 1)	{				
				lastApproachDistance = distanceFromCar;
				approachChanged = 1;	
				approachPoint.Lat = parkingCandidate.Lat;
				approachPoint.Long = parkingCandidate.Long;
				}
		}
		else	{
			// Once the timer expires, the next detection records a new first point.
			lastApproachDistance = -1;
		}	
		// Read on the next run for the 4-to-5 transition rule.
		previousState = state;
	}

	/**
	 * Keeps only the newest entry of each history as the baseline for the 50 m rule. Stamping
	 * lastResetTime makes locations from before the reset be refused.
	 */
	private void resetLocationHistory()
	{
		if (gpsLocations.size() > 0)
		{
			Location loc = gpsLocations.lastElement();
			gpsLocations.removeAllElements();
			gpsLocations.add(loc);
		}
		
		if (networkLocations.size() > 0)
		{
			Location loc = networkLocations.lastElement();
			networkLocations.removeAllElements();
			networkLocations.add(loc);
		}
		
		lastResetTime = System.currentTimeMillis();
	}
	/**
	 * The point 0,0 marks "no previous point", and Lat -1000 an absent parking spot that
	 * previousPoint may alias.
	 */
	private boolean hasPreviousPoint()
	{
		return previousPoint.Lat != -1000 && (previousPoint.Lat != 0 || previousPoint.Long != 0);
	}

	/**
	 * Clears approach, distance and sample data but keeps parkingSpot itself. drivenDistance
	 * restarts at 0.
	 */
	private void resetState()
	{		
		approachingToCarState = 0;
		approachDetected = 0;		
		approachingToCarCounter=0;
		previousDistance = 0.0;		
		distanceToParking = 10000.0;
		parkingStored = 0;
		timeInParking = 0;
		parkCandidateStart = 0;		
		maxDistanceFromCar = -1;
		mLastKnownDistance = -1;
		mLastKnownNetworkDistance = -1;
		approachTimer = 0;
		approachReason  = -1;		
		approachChanged=0;
		anchorPoint.Lat = 0;
		anchorPoint.Long = 0;
		parkingCandidatePoint.Lat = 0;
		parkingCandidatePoint.Long = 0;
		previousLat = 0;
		previousLong = 0;
		needAccuracy=false;
		// From here on, previousPoint and parkingSpot are the same object until a fix replaces
		// previousPoint.
		previousPoint=parkingSpot;
		drivenDistance=0;
	}
	
	/**
	 * Calculates the absolute distance between two points in meters
	 * 
	 * @return the distance in meters as a double
	 */
	public static double getAbsDistance(Location p1, Location p2)
	{
		// Both overloads wrap Location coordinates in Points and defer to the Point version.
		return getAbsDistance(new Point(p1.getLatitude(),p1.getLongitude()), new Point(p2.getLatitude(),p2.getLongitude()));
	}

	public static double getAbsDistance(Location p1, Point  p2)
	{
		return getAbsDistance(new Point(p1.getLatitude(),p1.getLongitude()), p2);
	}

	private static double EARTH_RADIUS_M = 6371000;  // in meters

	/**
	 * Spherical law of cosines on a 6371000 m sphere. Rounding can push the cosine just past ±1,
	 * so it is clamped to keep acos from returning NaN. A 0.001 degree latitude difference gives
	 * about 111.19 m, against 111.12 m from the flat formula stored in slot 1.
	 */
	public static double getAbsDistance(Point p1, Point p2)
	{
		double lat1 = p1.Lat / 180 * Math.PI;
		double lat2 = p2.Lat / 180 * Math.PI;
		double lng1 = p1.Long / 180 * Math.PI;
		double lng2 = p2.Long / 180 * Math.PI;

		double hav1 = Math.sin(lat1) * Math.sin(lat2);
		double hav2 = Math.cos(lat1) * Math.cos(lat2);
		double hav3 = Math.cos(lng2 - lng1);

		double res = hav1 + hav2 * hav3;
		if(res > 1) res = 1;
		if(res < -1) res = -1;
		double acos = Math.acos(res) * EARTH_RADIUS_M;
		double dif1 = p1.Lat - p2.Lat;
		double dif2 = p1.Long - p2.Long;

		double dif = Math.sqrt(dif1 * dif1 + dif2 * dif2) * METERS_PER_DEGREE;
		
		// Every call overwrites the shared static array, so the debug values belong to the latest
		// call from any caller.
		mDebugDistance[1]=dif;
		mDebugDistance[0]=Math.abs(acos);
		return StrictMath.abs(acos);
	}

	/**
	 * Fills both debug slots with the same two formulas without returning a distance.
	 */
	public static void CalcDebugDistance(Point p1, Point p2)
	{
		double lat1 = p1.Lat / 180 * Math.PI;
		double lat2 = p2.Lat / 180 * Math.PI;
		double lng1 = p1.Long / 180 * Math.PI;
		double lng2 = p2.Long / 180 * Math.PI;

		double hav1 = Math.sin(lat1) * Math.sin(lat2);
		double hav2 = Math.cos(lat1) * Math.cos(lat2);
		double hav3 = Math.cos(lng2 - lng1);

		double res = hav1 + hav2 * hav3;
		double acos = Math.acos(res) * EARTH_RADIUS_M;
		double dif1 = p1.Lat - p2.Lat;
		double dif2 = p1.Long - p2.Long;
		double dif = Math.sqrt(dif1 * dif1 + dif2 * dif2) * METERS_PER_DEGREE;

		mDebugDistance[1]=dif;
		mDebugDistance[0]=Math.abs(acos);
	}
	
	/**
	 * Returns the shared array itself, which later distance calls overwrite.
	 */
	public static double[] getDebugDistance()
	{
		return mDebugDistance;
	}
	
	/**
	 * Gets the current state 
	 * 
	 * @return the state
	 */
	public int getState()
	{
		return state;
	}
	
	public int getApproachingToCarState()
	{
		return approachingToCarState;
	}
	
	public int getApproachDetected()
	{
		return approachDetected;
	}


	/**
	 * Truncates to whole meters and returns -1 when no distance is known.
	 */
	public int getDistanceFromCar()
	{
		return (int)distanceFromCar;
	}
	
	/**
	 * Read-and-clear: only the first call after a change returns 1.
	 */
	public int getApproachChange()
	{
		if (approachChanged == 1)
		{
			approachChanged=0;
			return 1;
		}
		return 0;
	}
	
	public int getMaxDistanceFromCar()
	{
		return (int)maxDistanceFromCar;
	}	
	/**
	 * Tells whether GPS should be on
	 * 
	 * @return 1 while GPS should be on, else 0
	 */	
	public int getGpsControlCommand()
	{
		if (gpsOnUntil > SystemClock.elapsedRealtime())
		{
			return 1;
		}
		return 0;
	}
	
	/**
	 * Seconds left in the GPS window, negative once it has passed.
	 */
	public long getGpsOn()
	{
		return (gpsOnUntil - SystemClock.elapsedRealtime()) / 1000;
	}
		
	public int getApproachingToCarCounter()
	{
		return (int)approachingToCarCounter;
	}
	
	/**
	 * Example: 300 runs with GPS wanted over 600 s gives 50. Flooring total at 1 avoids dividing
	 * by zero right after set_state.
	 */
	public int getGpsOnTimePercent()
	{ 
		long total = (SystemClock.elapsedRealtime() - mStartTime) / 1000;
		if (total == 0) total = 1;
		return (int)(double)(mTotalGpsOnTime*100/total);
	}
	
	public long getTotalGpsOnTime()
	{
		return mTotalGpsOnTime;
	}

	public long getTotalOnTime()
	{
		return (SystemClock.elapsedRealtime() - mStartTime) / 1000;
	}
	
	public double getParkingSpotLat()
	{
		return parkingSpot.Lat;
	}	
	
	public double getParkingSpotLong()
	{
		return parkingSpot.Long;
	}	

	public double getApproachLat()
	{
		return approachPoint.Lat;
	}	
	
	public double getApproachLong()
	{
		return approachPoint.Long;
	}
	public int getParkingStored()
	{
		return parkingStored;
	}	
	public long getTimeInParking()
	{
		// how much time in parking
		return timeInParking;
	}
	
	public long getParkingTime()
	{
		// when was the car parked
		return parkingTime;
	}
	
	public long getParkingAccuracy() 
	{
		return parkAccuracy;
	}
	
	public long getDrivingCounter()
	{ 		
		return (SystemClock.elapsedRealtime() - mDriveCounter) / 1000;		
		
	}
	
	
	public int getLastKnownDistanceFromCar() 
	{
		return mLastKnownDistance;
	}
	
	public int getLastKnownNetworkDistanceFromCar() 
	{
		return mLastKnownNetworkDistance;
	}	
	
		/**
		 * 1 only straight after the run that stored the first parking sample.
		 */
		public int getNewParkingSpotAquired()
	{
		return mNewParkingSpot;
	}
	
	public  boolean getWalkingWasDetected()
	{
		return walkingDetected;
	}
	
	public long getApproachTimer()
	{
		return approachTimer;
	}	
	
	public int getApproachReason()
	{
		return approachReason;
	}	
	/**
	 * Returns a decoded label for each reason, with a separate label for -1.
	 */
	public String getApproachReasonText()
	{
		return approachReason == APPROACH_REASON_BT ? decodeString(ENCODED_DATA[242], ENCODED_DATA[14], 465)
				: approachReason == APPROACH_REASON_SUDDENLY_NEAR ? decodeString(ENCODED_DATA[72], ENCODED_DATA[95], DECODE_KEY | 0x1d8)
				: approachReason == APPROACH_REASON_APPROACHING ? decodeString(ENCODED_DATA[357], DECODE_KEY + 1, ENCODED_DATA[58])
				: decodeString(ENCODED_DATA[26], ENCODED_DATA[19], DECODE_KEY + 1);
	}

	/**
	 * Milliseconds until nextGpsOnTime, floored at 0.
	 */
	public long getTimeToNextGpsOn()
	{
		long ret = nextGpsOnTime-SystemClock.elapsedRealtime();
		return ret >= 0 ? ret : 0;
	}
	
	public int getParkAccuracy()
	{
		return parkAccuracy;
	}
	
	public double getCellTravel()
	{
		return cellTravel;
	}	
	
	public boolean getDrivingGps()
	{
		return drivingGps;
	}
	
	public boolean getNeedAcc()
	{
		return needAccuracy;
	}	
	
	/**
	 * Measured against parkCandidateStart, so it is time since boot while that is still 0.
	 */
	public long getParkCandidateSeconds()
	{
		return (SystemClock.elapsedRealtime() - parkCandidateStart) / 1000;
	}
	
	/**
	 * Each setter logs the new value when the logcat debug bit is set.
	 */
	public void setApproach(boolean a){
		approachEnabled = a;
		if((MobilityService.mDebugMode & MobilityService.DEBUG_LOGCAT_OUTPUT) > 0)
			Log.i(decodeString(ENCODED_DATA[357], ENCODED_DATA[357] + 1, 218),
					decodeString(ENCODED_DATA[44], ENCODED_DATA[95], ENCODED_DATA[95] | 0x90) + a);		
	}
	
	boolean drivingDistance = false;
	
	/**
	 * Turning measuring off also drops the distance summed so far.
	 */
	public void SetDrivingDistance(boolean a)
	{
		drivingDistance = a;
		if (!drivingDistance) drivenDistance = 0;
	}
	
	public void setWifiState(boolean a){
		wifiState = a;
		if((MobilityService.mDebugMode & MobilityService.DEBUG_LOGCAT_OUTPUT) > 0)
			Log.i(decodeString(ENCODED_DATA[357], ENCODED_DATA[357] + 1, 218),
					decodeString(ENCODED_DATA[44], DECODE_KEY + 3, 93) + a);		
	}
	
	public Boolean getWifiState(){
		return wifiState;
	}
	
	public void setApproachDistance(int a){
		approachDistanceThreshold = a;
		
		if((MobilityService.mDebugMode & MobilityService.DEBUG_LOGCAT_OUTPUT) > 0)
			Log.i(decodeString(ENCODED_DATA[357], ENCODED_DATA[357] + 1, 218),
					decodeString(ENCODED_DATA[44], ENCODED_DATA[20], 533) + a);		
	}	
	public void setRunInterval(int a){
		runInterval = a;
		if((MobilityService.mDebugMode & MobilityService.DEBUG_LOGCAT_OUTPUT) > 0)
			Log.i(decodeString(ENCODED_DATA[357], ENCODED_DATA[357] + 1, 218),
					decodeString(ENCODED_DATA[44], ENCODED_DATA[0], ENCODED_DATA[0] | 0x8a) + a);		
	}	
	
	long getDrivenDistance() {
		return drivenDistance;
	}
	
	/**
	 * -1000 makes run skip the distance-to-spot update. Through the shared object, it also makes
	 * hasPreviousPoint false.
	 */
	public void resetParking() {
		parkingSpot.Lat = -1000;
		parkingSpot.Long = -1000;
		parkingStored = 0;
	}
	
	/**
	 * Sets the distance step and the stale timeout used while measuring the driven distance
	 */

	void setThresholds(int distanceStep, int timeout)
	{
		// Both fields are static, so the new values apply to every instance. A timeout of 0 turns
		// off the stale-fix GPS window.
		MIN_DISTANCE_STEP_M = distanceStep;
		STALE_TIMEOUT_S = timeout; 
	}

	// Decodes a string stored in ENCODED_DATA
	private static String decodeString(int part1, int part2, int part3) {
		// Builds length = 56 - part2 bytes. The first byte is 117 - part1, and each later byte
		// adds the next table entry, starting after offset 559 - part3, minus 1. new String(bytes,
		// 0) puts each byte into a char with a zero high byte.
		byte[] data = ENCODED_DATA;
		int index = 559 - part3;
		int length = 56 - part2;
		int value = 117 - part1;
		byte[] result = new byte[length];
		int last = length - 1;
		int pos;
		if (data == null) {
			value = last + value - 1;
			pos = 0;
		} else {
			pos = 0;
		}
		while (true) {
			result[pos] = (byte) value;
			index++;
			int next = pos + 1;
			if (pos == last) {
				return new String(result, 0);
			}
			value = data[index] + value - 1;
			pos = next;
		}
	}
	
	private static int DECODE_KEY = 0x26;
	private static final byte[] ENCODED_DATA = {37, 87, -74, 113, 15, -8, 14, -12, 6, -6, -38, 14, -12, 37, 47, -8, 14, -16, -68,
			49, 32, 5, -9, 12, -10, 7, 0, -13, 16, -83, 84, -13, 16, -50, 48, 1, 3, -2, -13, 3, 6, -35, 38, 11, 2, -18,
			14, -10, 3, -68, 35, -16, 1, 2, 10, -1, 14, -88, 79, -8, -3, 18, 15, -8, 14, -12, 6, -6, -38, 14, -12, 37,
			34, 8, -10, 25, -19, 0, -67, 47, 24, 16, 4, -7, 4, -6, -74, 69, 6, 11, 2, -18, 14, -10, 3, 43, 10, -15, 16,
			-4, 1, 6, -11, 10, 4, -50, 80, 0, -77, 37, 15, -8, 14, -12, 6, -6, -38, 14, -12, 71, -4, 19, 2, -83, 67, 11,
			10, -15, 16, -4, 6, 1, -11, 22, 19, 2, -83, 34, 48, 1, 3, -2, -13, 3, 6, -71, 35, 43, 10, -15, 16, -4, 1, 6,
			-11, -71, 14, -12, 10, 4, -50, 80, 0, -77, 56, 11, 12, 0, -1, 6, -6, 1, 1, 75, -21, 12, 0, -1, 6, -6, -70,
			85, -4, 1, -78, 71, -4, 18, -81, 71, 13, -2, -1, -76, 68, -1, 18, -81, 14, -12, 40, 10, 4, -50, 80, -8, 1,
			-69, 1, 1, 14, 1, 1, 17, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, -8, 16, 4, -7, 4, -6, 15, -8, 14, -12, 6, -6,
			-38, 14, -12, 35, 51, -20, -14, 32, 5, -19, -27, 38, -6, 18, -10, -1, -68, 68, 13, -1, -10, 14, 15, -8, 14,
			-12, 6, -6, -38, 14, -12, 47, 24, 16, 4, -7, 4, -6, -74, 69, 6, 11, 2, -18, 14, -10, 3, 44, -4, 9, 4, -8,
			12, -11, 6, -50, -25, 14, -12, 14, -12, 34, 48, 1, 3, -2, -13, 3, 6, -71, 69, 6, 11, -17, 2, 11, -6, 0, -67,
			14, -12, 14, -12, 34, 48, 1, 3, -2, -13, 3, 6, -71, 70, 10, -12, 2, 11, -6, 0, -67, 14, -12, 10, 4, 12, -4,
			22, 19, 2, -83, 34, 48, 1, 3, -2, -13, 3, 6, -71, 52, 35, -16, 1, 2, 10, -1, 14, -88, 79, -8, -3, 18, -81,
			14, -12, -13, 16, -83, 66, 16, 1, 3, -2, -13, 3, 6, -71, -13, 16, -83, 84, -13, 16, -33, 36, -6, -36, 38, 7,
			-14, 14, 5, -20, 12, -75, 22, 19, 2, -83, 34, 48, 1, 3, -2, -13, 3, 6, -71, 34, 48, 1, 3, -2, -13, 3, 6,
			-71, 69, 2, 16, -14, -1, 18, -14, 0, -67, 14, -12, 10, 4, -50, 80, 0, -77, 46, 21, 25, -22, 4, -68, 81, -14,
			18, -6, -5, 0, 6, -77, 85, -14, 8, -75, 66, 22, -12, 14, -85, 14, -12, -13, 16, -83, 88, -13, -2, 4, -72,
			84, 2, -18, 20, -14, -68, 48, 1, 3, -2, -13, 3, 6, -71, 69, 2, 16, -14, -1, 18, -14, 0, 10, 4, -50, 80, 0,
			-77, 37, 15, -8, 14, -12, 6, -6, -38, 14, -12, 77, 4, 0, -6, -70, 34, 35, 1, -6, -34, 36, 2, 9, -8, 10, 4,
			-50, 80, 0, -77, 37, 15, -8, 14, -12, 6, -6, -38, 14, -12, 71, -4, 19, 2, -83, 78, -11, 25, -22, 4, -68, 81,
			-14, 18, -6, -5, 0, 10, 4, -50, 80, 0, -77, 37, 15, -8, 14, -12, 6, -6, -38, 14, -12, 34, 35, 18, -10, 14,
			-12, 12, 6, -88, 69, 2, 16, -14, -1, 18, -10, 7, 0};

	/**
	 * Meters of estimated travel above which needAccuracy is set.
	 */
	private static final int DISTANCE_CELL_TRIGGER = 250;
	
	/**
	 * Only some branches assign this, so its last value is appended to status on every run until
	 * replaced.
	 */
	String statusText="";
}
