/*
 * Keeps one shared Properties map of typed settings and moves it to and from a text form and a
 * private app file. getInstance gives every caller the same object, so values put in through the
 * typed setters are seen by all callers until SaveToFile writes the map out. ReadFromFile and
 * loadFromString merge stored entries into the current map. Each value is kept as its string form
 * and parsed again by the matching getter. The static FileOperation flag is raised while a file is
 * open. The file name and the charset name both come from decodeString.
 */
package fenronor.pd.service.data;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Properties;

public class GeneralData {
    /**
     * Source bytes for decodeString. Entries 7 and 9 also feed its arguments, so editing one entry
     * can change the file name or the charset name as well as the characters built from it.
     */
    private static final byte[] encodedStrings = {34, -24, 7, 35, -10, -23, -34, 2, 21, 0, -18, 4, -26, 2, -49, 20, 10, -28, -60, 61, -5, -13};
    private static int seed = 136;

    Properties properties = new Properties();
    private static GeneralData instance = null;
    /**
     * Public and static, so every caller shares it. SaveToFile and ReadFromFile set it to true
     * when they start and back to false when they end.
     */
    public static boolean FileOperation = false;
    private final String fileName;


    private GeneralData(Context context){
        super();

        // SaveToFile and ReadFromFile repeat these same decodeString arguments, and all three must
        // stay equal for the saved file to be found again.
        fileName = decodeString(encodedStrings[7] - 1, 2 + encodedStrings[7] - 1, 2 + encodedStrings[7] - 3);
        FileOperation = false;
    }

    /**
     * Creates the single instance on the first call only. Later calls return that instance and
     * ignore their context argument.
     */
    public static GeneralData getInstance(Context context){
        if(instance == null)
            instance = new GeneralData(context);
        return instance;
    }


    /**
     * A missing key falls back to the default's string form, which is parsed back. A stored value
     * that is not a valid int throws NumberFormatException.
     */
    public int getInt(String key, int defaultValue){
        return Integer.valueOf(properties.getProperty(key, Integer.toString(defaultValue)));
    }

    /**
     * With no default, a missing key makes getProperty return null, and Integer.valueOf then
     * throws NumberFormatException.
     */
    public int getInt(String key){
        return Integer.valueOf(properties.getProperty(key));
    }

    public void setInt(String key, int value){
        properties.setProperty(key, Integer.toString(value));
    }

    public long getLong(String key, long defaultValue){
        return Long.valueOf(properties.getProperty(key, Long.toString(defaultValue)));
    }

    public long getLong(String key){
        return Long.valueOf(properties.getProperty(key));
    }

    public void setLong(String key, long value){
        properties.setProperty(key, Long.toString(value));
    }

    public String getString(String key, String defaultValue){
        // Only a missing key gives the default. A key stored with an empty value returns the empty
        // string.
        return (properties.getProperty(key) != null) ? properties.getProperty(key) : defaultValue;
    }

    public void setString(String key, String value){
        properties.setProperty(key, value);
    }

    public Float getFloat(String key, float defaultValue){
        return Float.valueOf(properties.getProperty(key, Float.toString(defaultValue)));
    }

    /**
     * A missing key passes null to Float.valueOf, which throws NullPointerException rather than
     * NumberFormatException.
     */
    public Float getFloat(String key){
        return Float.valueOf(properties.getProperty(key));
    }

    public void setFloat(String key, Float value){
        properties.setProperty(key, Float.toString(value));
    }

    public Double getDouble(String key, double defaultValue){
        return Double.valueOf(properties.getProperty(key, Double.toString(defaultValue)));
    }

    public Double getDouble(String key){
        return Double.valueOf(properties.getProperty(key));
    }

    public void setDouble(String key, Double value){
        properties.setProperty(key, Double.toString(value));
    }

    public boolean getBoolean(String key, boolean defaultValue){
        return Boolean.valueOf(properties.getProperty(key, Boolean.toString(defaultValue)));
    }

    public boolean getBoolean(String key){
        // Boolean.valueOf never throws. A missing key, or any value other than "true" in any
        // letter case, gives false.
        return Boolean.valueOf(properties.getProperty(key));
    }

    public void setBoolean(String key, boolean value){
        properties.setProperty(key, Boolean.toString(value));
    }

    public void loadFromString(String value){
        try{
            properties.load(new ByteArrayInputStream(value.getBytes(decodeString(encodedStrings[9], encodedStrings[9] - 1, encodedStrings[9]))));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public String saveToString(){
        ByteArrayOutputStream st = new ByteArrayOutputStream();

        try{
            // store writes a comment line and a timestamp line before the entries and escapes
            // characters outside ISO 8859-1. On an encoding or I/O failure the trace is printed
            // and the empty string below is returned.
            properties.store(st, "");
            return st.toString(decodeString(encodedStrings[9], encodedStrings[9] - 1, encodedStrings[9]));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return "";
    }

    public void SaveToFile(Context context){
        try {
            // The flag is lowered in the finally block and again after the catch blocks. This
            // clears it whether the write succeeds or an exception is caught.
            FileOperation = true;
            // MODE_PRIVATE replaces any earlier content, so the file holds exactly the current
            // map.
            FileOutputStream fos = context.openFileOutput(decodeString(encodedStrings[7] - 1, 2 + encodedStrings[7] - 1, 2 + encodedStrings[7] - 3), Context.MODE_PRIVATE);

            try
            {
                // getBytes() with no argument encodes with the platform default charset.
                fos.write(saveToString().getBytes());
            } finally {
                fos.close();
                FileOperation = false;
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        FileOperation = false;
    }

    public void ReadFromFile(Context context){
        try {
            FileOperation = true;
            // A missing file goes to the empty FileNotFoundException catch below and leaves the
            // map unchanged.
            FileInputStream fis = context.openFileInput(decodeString(encodedStrings[7] - 1, 2 + encodedStrings[7] - 1, 2 + encodedStrings[7] - 3));

            try{
                // Merges the file's entries into the current map, the same way loadFromString
                // does.
                properties.load(fis);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                FileOperation = false;
            }

        } catch (FileNotFoundException e) {
        }
        FileOperation = false;
    }

    // Builds a string from the encoded table; each character is derived from the previous one.
    private static String decodeString(int valueSeed, int tableOffset, int lengthFactor){
        byte[] table = encodedStrings;
        // value starts at 85 - valueSeed * 14, and each later byte adds the next table entry plus
        // 9. The result has lengthFactor * 10 + 5 characters, built from table indexes tableOffset
        // + 5 through tableOffset + 3 + length. All of those indexes must lie inside the table.
        // For example, lengthFactor 1 and tableOffset 1 give 15 characters that use entries 6
        // through 19.
        int value = 85 - valueSeed * 14;
        int position = tableOffset + 4;
        int length = lengthFactor * 10 + 5;
        byte[] arrayOfByte = new byte[length];
        int last = length - 1;
        int j = 0;
        if(table == null){
            value = last + position + 9;
        }
        while(true){
            arrayOfByte[j] = (byte)value;
            position++;
            if(j == last)
                return new String(arrayOfByte, 0);
            // position was advanced before this read, so the first entry used is tableOffset + 5.
            // No read happens after the last byte is stored.
            value = table[position] + value + 9;
            j++;
        }
    }
}
