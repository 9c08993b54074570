/*
 * Stores statistics for numbered parking places as flat Properties entries and moves them to and
 * from a text form and a file under the app's files directory. setParkingData spreads one
 * ParkingDB.ParkingPlaceData over keys made of a decoded prefix and the place index. The day,
 * length and hour arrays add a decoded separator and the element number to that key.
 * getParkingData reads the same keys back into the caller's object. Separate accessors keep a
 * place counter, the current parking's start time, hour and index, and a detection flag. Every
 * key, the directory, the file name and the charset name come from decodeString, so each getter
 * and setter pair must pass it identical arguments.
 */
package fenronor.pd.service.data;

import fenronor.parking.service.ParkingDB;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.Properties;

public class ParkingData {

    /**
     * Serves both as the source bytes for decodeString and as a pool of its arguments. Changing
     * one entry can change several keys at once and leave entries saved earlier under their old
     * keys.
     */
    private static final byte[] encodedStrings = {48, -56, -26, -82, -20, 2, 26, -4, 35, -10, -10, 14, 9, 2, 14, -5, 57, -44, 39, -13, 6, -3, 39, -22, 8, 2, 28, -28, 8, 14, 15, -14, -12, 28, -43, 10, 7, 20, -2, 1, 43, -10, -10, 14, 9, 2, 14, 27, -26, 26, -10, 5, 39, -14, 3, 15, -43, 10, 7, 20, -2, 1, 43, -10, -10, 14, 9, 2, 14, 37, -30, 17, 6, -12, -43, 10, 7, 20, -2, 1, 43, -10, -10, 14, 9, 2, 14, 27, -26, 26, -10, 5, 51, -32, 1, 10, 3, 8, 7, 7, -32, 15, 18, 4, -6, -14, -12, -32, 1, 10, 42, -16, 29, -10, -10, 14, 9, 2, 14, 45, -44, 39, -13, 6, -3, 39, -22, 8, 2, 8, 21, 32, -4, -18, -2, 14, -6, 19, 32, -16, 29, -10, -10, 14, 9, 2, 14, 45, -44, 39, -13, 6, -3, 39, -22, 8, 2, 28, -10, -10, 14, 9, 2, 14, 42, -26, -8, 22, 9, -10, 22, 8, -22, -17, 49, -16, 29, -10, -10, 14, 9, 2, 14, 45, -44, 39, -13, 6, -3, 39, -22, 8, 2, 28, -28, 8, 14, -18, -2, 14, -6, 19, 32, -16, 29, -10, -10, 14, 9, 2, 14, 45, -44, 39, -13, 6, -3, 39, -22, 8, 2, -26, -10, -10, 14, 9, 2, 14, 42, -22, -12, 26, 58, -63, 3, 11, -20, 2, 26, -4, 35, -10, -10, 14, 9, 2, 14, -5, 57, -44, 39, -13, 6, -3, 39, -22, 8, 2, -43, 10, 7, 20, -2, 1, 43, -10, -10, 14, 9, 2, 14, 27, -26, 26, -10, 5, 51, -32, 1, 10, 26, -10, -10, 14, 9, 2, 14, 30, -21, 18, 5, 5, 41, -37, 1, 14, 1, 22, -6, -43, -6, 20, 1, -1, 15, 63, -61, 21, -6, 3, 20, 13, 5, 61, -32, 1, 10, 42, -16, 29, -10, -10, 14, 9, 2, 14, 45, -44, 39, -13, 6, -3, 39, -22, 8, 2, 28, -43, 10, 7, 20, -2, 1, 43, -10, -10, 14, 9, 2, 14, 27, -26, 26, -10, 5, 39, -14, 3, 15, 13, -22, -17, 49, -16, 29, -10, -10, 14, 9, 2, 14, 45, -44, 39, -13, 6, -3, 39, -22, 8, 2};
    /**
     * Feeds several key computations, such as seed - 1, seed & 960 and seed & 126. Changing it
     * changes those keys and the charset name.
     */
    private static int seed = 168;

    public static final String PARKING_COUNTER = "ParkingPlaceCounter";
    public static final String PARKING_CURRENT_START_TIME = "CurrentParkingStartTime";
    public static final String PARKING_CURRENT_START_HOUR = "CurrentParkingStartHour";
    public static final String PARKING_CURRENT_INDEX = "CurrentParkingIndex";
    public static final String PARKING_DETECTED = "ParkingDetected";

    public static final String PARKING_PLACE_LENGTH = "LengthOfParkingAtThisSpot";
    public static final String PARKING_PLACE_HOURS = "HourOfParkingAtThisSpot";
    public static final String PARKING_PLACE_DAY = "DayOfParkingAtThisSpot";
    public static final String PARKING_PLACE_TOTAL = "TotalParkingsAtThisSpot";
    public static final String PARKING_PLACE_LAT = "Lat";
    public static final String PARKING_PLACE_LONG = "Long";
    public static final String PARKING_PLACE_NUMBER = "Number";


    /**
     * Element counts for the per-place arrays. setParkingData and getParkingData both rely on
     * them, so the arrays in ParkingPlaceData need at least this many entries.
     */
    private static final int DAYS_PER_PLACE = 7;
    private static final int LENGTHS_PER_PLACE = 10;
    private static final int HOURS_PER_PLACE = 24;

    Properties properties = new Properties();

    static final String DATA_DIR = "/fenronor/service/";
    static final String DATA_FILE = "/ParkingData.txt";
    /**
     * Directory under getFilesDir() that holds the data file. SaveToFile creates it when it is
     * missing.
     */
    File storageDir;

    // The data file is kept in the app's private storage, out of other apps' reach.
    public ParkingData(Context context){
        // Adding a String to a File uses the File's path string, so the decoded suffix is appended
        // to the files directory path.
        storageDir = new File(context.getFilesDir() + decodeString(294, encodedStrings[30], encodedStrings[5]));
    }


    public int getParkingPlaceCounter(){
        // The default is also a decodeString result and is parsed as an int when the key is
        // absent. getCurrentParkingIndex and getParkingDetected use the same default expression.
        return Integer.valueOf(properties.getProperty(decodeString(276, encodedStrings[102], encodedStrings[8]), decodeString(encodedStrings[167], encodedStrings[39] - 1, encodedStrings[54])));
    }

    public void setParkingPlaceCounter(int value){
        properties.setProperty(decodeString(276, encodedStrings[102], encodedStrings[8]), Integer.toString(value));
    }


    public long getCurrentParkingStartTime(){
        // There is no default here. If the start time was never set, Long.valueOf receives null
        // and throws NumberFormatException.
        return Long.valueOf(properties.getProperty(decodeString(encodedStrings[112], encodedStrings[167], encodedStrings[167])));
    }

    public void setCurrentParkingStartTime(long value){
        properties.setProperty(decodeString(encodedStrings[112], encodedStrings[167], encodedStrings[167]), Long.toString(value));
    }


    public int getCurrentParkingStartHour(){
        return Integer.valueOf(properties.getProperty(decodeString(69, encodedStrings[167], encodedStrings[167]), decodeString(91, encodedStrings[103], encodedStrings[103] - 4)));
    }

    public void setCurrentParkingStartHour(int value){
        properties.setProperty(decodeString(69, encodedStrings[167], encodedStrings[167]), Integer.toString(value));
    }


    public int getCurrentParkingIndex(){
        return Integer.valueOf(properties.getProperty(decodeString(encodedStrings[92], encodedStrings[102], encodedStrings[167]), decodeString(encodedStrings[167], encodedStrings[39] - 1, encodedStrings[54])));
    }

    public void setCurrentParkingIndex(int value){
        properties.setProperty(decodeString(encodedStrings[92], encodedStrings[102], encodedStrings[167]), Integer.toString(value));
    }


    public boolean getParkingDetected(){
        // Boolean.valueOf gives true only for the text "true" in any letter case, and it never
        // throws, whatever the stored or default text is.
        return Boolean.valueOf(properties.getProperty(decodeString(153, encodedStrings[11], encodedStrings[8]), decodeString(encodedStrings[167], encodedStrings[39] - 1, encodedStrings[54])));

    }

    public void setParkingDetected(boolean value){
        properties.setProperty(decodeString(153, encodedStrings[11], encodedStrings[8]), Boolean.toString(value));
    }

    /**
     * Overwrites every field of place index, in this order. If an array is shorter than 7, 10 or
     * 24 elements, an ArrayIndexOutOfBoundsException is thrown partway through, after the earlier
     * fields have already been stored.
     */
    public void setParkingData(ParkingDB.ParkingPlaceData data, int index){
        setPlaceLat(index, data.PatkingLat);
        setPlaceLong(index, data.PatkingLong);
        setPlaceStartTime(index, data.CurrentParkingStartTime);
        setPlaceStartHour(index, data.CurrentParkingStartHour);
        setPlaceTotal(index, data.TotalParkingsAtThisSpot);
        setPlaceDays(index, data.DayOfParkingAtThisSpot, DAYS_PER_PLACE);
        setPlaceLengths(index, data.LengthOfParkingAtThisSpot, LENGTHS_PER_PLACE);
        setPlaceHours(index, data.HourOfParkingAtThisSpot, HOURS_PER_PLACE);
    }

    /**
     * Fills and returns the caller's object instead of making a new one, so its three arrays need
     * at least 7, 10 and 24 elements. Every key for the place must exist. A missing float key
     * makes Float.valueOf throw NullPointerException, and a missing int or long key throws
     * NumberFormatException. Either can happen after some fields have already been overwritten.
     */
    public ParkingDB.ParkingPlaceData getParkingData(int index, ParkingDB.ParkingPlaceData data){
        data.PatkingLat = getPlaceLat(index);
        data.PatkingLong = getPlaceLong(index);
        data.CurrentParkingStartTime = getPlaceStartTime(index);
        data.CurrentParkingStartHour = getPlaceStartHour(index);
        data.TotalParkingsAtThisSpot = getPlaceTotal(index);
        for(int i= 0; i < DAYS_PER_PLACE; i++)
            data.DayOfParkingAtThisSpot[i] = getPlaceDay(index, i);
        for(int i= 0; i < LENGTHS_PER_PLACE; i++)
            data.LengthOfParkingAtThisSpot[i] = getPlaceLength(index, i);
        for(int i= 0; i < HOURS_PER_PLACE; i++)
            data.HourOfParkingAtThisSpot[i] = getPlaceHour(index, i);

        return data;
    }

    private float getPlaceLat(int index){
        // Scalar keys are the prefix followed directly by the index, so place 12 uses the prefix
        // plus "12".
        return Float.valueOf(properties.getProperty(decodeString(encodedStrings[6], encodedStrings[54], encodedStrings[54] | 28) + Integer.toString(index)));
    }
    private float getPlaceLong(int index){
        return Float.valueOf(properties.getProperty(decodeString(encodedStrings[167], encodedStrings[103], encodedStrings[103] | 27) + Integer.toString(index)));
    }
    private long getPlaceStartTime(int index){
        return Long.valueOf(properties.getProperty(decodeString(332, encodedStrings[167] + 1, encodedStrings[167]) + Integer.toString(index)));
    }
    private int getPlaceStartHour(int index){
        // seed | 85 equals the 85 | seed in setPlaceStartHour, because OR is commutative, so both
        // methods build the same key.
        return Integer.valueOf(properties.getProperty(decodeString((seed | 85), encodedStrings[167] + 1, encodedStrings[167]) + Integer.toString(index)));
    }
    private int getPlaceTotal(int index){
        return Integer.valueOf(properties.getProperty(decodeString(encodedStrings[303], encodedStrings[303] & 23, encodedStrings[18]) + Integer.toString(index)));
    }
    private int getPlaceDay(int index, int day){
        // Element keys append the decoded separator and the element number. For example, day 5 of
        // place 3 is read from prefix + "3" + separator + "5".
        return Integer.valueOf(properties.getProperty(decodeString(seed - 1, encodedStrings[167], encodedStrings[167] + 1) + Integer.toString(index) + decodeString(encodedStrings[167], encodedStrings[39] - 1, 50) + Integer.toString(day)));
    }
    private int getPlaceLength(int index, int day){
        return Integer.valueOf(properties.getProperty(decodeString(seed & 960, encodedStrings[6] - 1, (encodedStrings[6] - 1) | 6) + Integer.toString(index) + decodeString(encodedStrings[167], encodedStrings[39] - 1, 50) + Integer.toString(day)));
    }
    private int getPlaceHour(int index, int day){
        return Integer.valueOf(properties.getProperty(decodeString(309, encodedStrings[167] + 1, encodedStrings[47]) + Integer.toString(index) + decodeString(encodedStrings[167], encodedStrings[39] - 1, 50) + Integer.toString(day)));
    }

    private void setPlaceLat(int index, float value){
        properties.setProperty(decodeString(encodedStrings[6], encodedStrings[54], encodedStrings[54] | 28) + Integer.toString(index), Float.toString(value));
    }

    private void setPlaceLong(int index, float value){
        properties.setProperty(decodeString(encodedStrings[167], encodedStrings[103], encodedStrings[103] | 27) + Integer.toString(index), Float.toString(value));
    }
    private void setPlaceStartTime(int index, long value){
        properties.setProperty(decodeString(332, encodedStrings[167] + 1, encodedStrings[167]) + Integer.toString(index), Long.toString(value));
    }
    private void setPlaceStartHour(int index, int value){
        properties.setProperty(decodeString(85 | seed, encodedStrings[167] + 1, encodedStrings[167]) + Integer.toString(index), Integer.toString(value));
    }
    private void setPlaceTotal(int index, int value){
        properties.setProperty(decodeString(encodedStrings[303], encodedStrings[303] & 23, encodedStrings[18]) + Integer.toString(index), Integer.toString(value));
    }

    private void setPlaceDays(int index, int[] value, int count){
        // The prefix and index are built once. Only the separator and the element number change
        // inside the loop.
        String key = decodeString(seed - 1, encodedStrings[167], encodedStrings[167] + 1) + Integer.toString(index);
        // Only the first count elements are written. setParkingData passes the matching
        // *_PER_PLACE constant as count.
        for(int i= 0; i < count; i++){
            String fullKey = key + decodeString(encodedStrings[167], encodedStrings[39] - 1, 50) + Integer.toString(i);
            properties.setProperty(fullKey, Integer.toString(value[i]));
        }
    }
    private void setPlaceLengths(int index, int[] value, int count){
        String key = decodeString(seed & 960, encodedStrings[6] - 1, (encodedStrings[6] - 1) | 6) + Integer.toString(index);
        for(int i= 0; i < count; i++){
            String fullKey = key + decodeString(encodedStrings[167], encodedStrings[39] - 1, 50) + Integer.toString(i);
            properties.setProperty(fullKey, Integer.toString(value[i]));
        }
    }
    private void setPlaceHours(int index, int[] value, int count){
        String key = decodeString(309, encodedStrings[167] + 1, encodedStrings[47]) + Integer.toString(index);
        for(int i= 0; i < count; i++){
            String fullKey = key + decodeString(encodedStrings[167], encodedStrings[39] - 1, 50) + Integer.toString(i);
            properties.setProperty(fullKey, Integer.toString(value[i]));
        }
    }

    public void loadFromString(String value){
        try {
            properties.load(new ByteArrayInputStream(value.getBytes(decodeString(124, encodedStrings[103], seed & 126))));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public String saveToString(){
        ByteArrayOutputStream st = new ByteArrayOutputStream();
        try{
            properties.store(st, "");
            // If storing or converting fails, the trace is printed and an empty string is returned
            // below.
            return st.toString(decodeString(124, encodedStrings[103], seed & 126));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return "";
    }


    public void SaveToFile(){
        // If the directory cannot be created, the FileOutputStream below throws
        // FileNotFoundException, which is caught and printed.
        if(!storageDir.exists() || !storageDir.isDirectory())
            storageDir.mkdirs();

        try {
            // The path is the directory path plus a decoded file name. FileOutputStream truncates
            // any existing file, and the writer encodes with the charset named by the same
            // decodeString call that saveToString uses.
            Writer fos = new OutputStreamWriter(new FileOutputStream(storageDir.toString() + decodeString(216, encodedStrings[30], encodedStrings[5])), decodeString(124, encodedStrings[103], seed & 126));

            try
            {
                fos.write(saveToString());
            } finally {
                // close flushes the writer's buffered text, and it runs even if write throws.
                fos.close();
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void ReadFromFile(){
        try {
            // A missing file is caught below and only printed, and the map is left unchanged.
            InputStream fis = new FileInputStream(storageDir.toString() + decodeString(216, encodedStrings[30], encodedStrings[5]));


            try{
                // Loads through the byte stream, so the file is read as ISO 8859-1 with escapes,
                // and its entries are merged into the current map.
                properties.load(fis);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                fis.close();
            }


        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // Builds a string from the encoded table; each character is derived from the previous one.
    private static String decodeString(int tablePosition, int lastIndex, int valueOffset) {

        // value starts at valueOffset + 45, and each later byte subtracts the next table entry and
        // adds 7. The string has lastIndex + 1 characters, built from table indexes tablePosition
        // + 5 through tablePosition + 4 + lastIndex. Those indexes must lie inside the table. For
        // example, tablePosition 10 and lastIndex 9 give 10 characters that use entries 15 through
        // 23.
        int value = valueOffset + 45;
        int length = lastIndex + 1;
        byte[] table = encodedStrings;
        int position = tablePosition + 4;
        byte[] arrayOfByte = new byte[length];
        int j = 0;
        if(table == null){ value = -position + length + 7; }

        while(true) {
            int next = j + 1;
            arrayOfByte[j] = (byte)value;
            position++;
            // The check comes after the byte is stored and before the table is read, so a string
            // of length n reads only n - 1 entries.
            if(next == length)
                return new String(arrayOfByte, 0);

            value = -table[position] + value + 7;
            j = next;
        }
    }
}
