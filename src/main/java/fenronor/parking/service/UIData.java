/*
 * Keeps a flat set of named settings and status values in one Properties map, with every key
 * rebuilt on each call by decodeString from the delta table encodedBytes. Each setter writes one
 * entry, and its getter recomputes the same key to read it back, with or without a fallback,
 * parsing numbers where the return type needs it. The play…/isPlay… pairs act as presence flags.
 * saveToString and loadFromString turn the whole map into one delimited string and back, and reset
 * empties it.
 */
package fenronor.parking.service;

import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;

public class UIData {
	
	/**
	 * Serves two roles: decodeString reads runs of these signed entries as successive character
	 * deltas, and many call sites read single entries as the key, length or start index they pass
	 * in. Editing any entry can therefore change the text of every key whose delta run covers it,
	 * and also the arguments of calls that index it. Strings saved earlier by saveToString would
	 * then carry keys that no longer match.
	 */
	private static final byte[] encodedBytes = {60, 79, -19, 120, 38, 11, 4, -31, 31, 21, 21, -3, 2, 9, -3, -15, 25, 8, -4, 46,
            -46, 38, 4, -10, 31, -8, 1, 23, -11, 13, 7, 4, 22, 13, 9, 0, 7, -34, 25, 23, 0, -7, 28, -50, 34, 21, -41,
            55, -11, 15, -29, 32, 10, -3, -6, 14, 15, 3, 2, 9, -3, -32, 47, 10, 0, -7, 28, -34, 37, -15, 21, 6, -29, 32,
            10, -3, -6, 0, -7, 28, -34, 32, 10, -3, -6, -16, 21, 21, -3, 2, 9, -3, -16, 33, 3, 9, -62, 23, 15, 3, 7, 6,
            -29, 18, 16, 7, 0, -3, -13, 25, 8, -4, 41, -3, 21, -7, 2, 17, -28, 23, 15, 3, 7, 6, -39, 41, 10, -11, 17, 8,
            -17, 15, 38, 4, 22, 1, -13, 6, 26, -31, 23, 0, 22, -48, 48, 1, 7, 7, 0, -7, 28, -40, 38, 11, -13, 12, -4,
            13, 10, -29, 32, 10, -3, -6, 28, 7, -3, -26, 38, -7, 5, 31, 9, -15, 15, -36, 33, 23, -15, -10, 22, 13, 10,
            35, 12, -14, 17, -43, 48, 3, 9, -14, 16, 7, 8, -7, 10, 3, 9, -46, 57, -13, 17, -13, 10, 2, 23, 18, 5, -15,
            21, 6, -45, 48, 10, -3, 10, -11, 17, -27, 22, 2, 16, 3, -6, 19, 0, -7, 28, -34, 32, 10, -3, -6, 0, -7, 28,
            -40, 38, 11, -13, 12, -4, 13, 10, -33, 39, -5, -18, 32, 10, -3, -6, 25, 8, -4, -13, 21, 23, 0, 45, 7, -32,
            35, -21, 31, -8, 1, 23, -11, 50, -5, 17, -9, 9, -3, 21, 21, -3, 2, 9, -3, -16, 22, 17, 8, -13, 17, -45, 39,
            4, 18, 24, 28, -19, 7, -17, 21, 21, -3, -16, 14, 14, -2, -24, 41, 10, -11, 17, 8, -17, 15, 38, 11, 4, -46,
            21, 21, -3, 2, 9, -3, -34, 38, 4, 22, 1, -13, 6, 26, 23, 18, 5, -15, 21, 6, -45, 48, 10, -3, 10, -11, 17,
            35, 12, -14, 17, -43, 48, 3, 9, -14, 16, 7, 8, -7, 10, 3, 9, -34, 24, 27, 38, 4, -12, -14, 48, 7, 0, -3,
            -15, 19, 23, -11, 38, 11, -9, 9, -3, -12, 14, 14, -2, -24, 41, 10, -11, 17, 8, -17, 15, 14, 15, 3, 2, 9, -3,
            51, 4, 6, 1, -10, 6, 9, -31, 45, -6, -24, 43, 10, 1, 51, 4, 6, 1, -10, 6, 9, -17, 37, -15, 21, 6, -40, 43,
            10, 1, 0, -7, 28, -49, 50, -5, 17, -9, 9, -3, -16, 32, 10, -3, -6, 50, -5, 17, -13, -17, 35, 8, -6, 15, -7,
            10, 3, 0, -7, 28, -40, 38, -9, 11, 7, 1, 15, 9, -50, 48, 2, 4, -8, 17, -6, -13, 32, 10, -3, -6, 35, 23, 4,
            -11, 17, 11, -34, 37, -15, 23, 0, -7, 28, -35, 19, 7, 1, 21, -43, 48, 3, 10, -29, 32, 10, -3, -6, 31, 9,
            -15, 15, -37, 49, 9, -29, 25, 8, -4, 21, 21, -3, 2, 9, -3, -16, 33, 3, 9, -36, 25, 23, 34, 21, -42, 41, 14,
            5, -15, 17, -7, 6, 2, 7, -12, 31, 9, -15, 15, -33, 45, 7, -27, 25, 8, -4, 37, -15, 15, 4, 51, 4, 6, 1, -10,
            6, 9, -31, 45, -9, 5, 14, -3, -29, 41, 14, 5, -15, 17, -7, 6, 39, -5, 0, 13, 10, -15, 23, -7, 10, 3, -26,
            29, 15, -13, 9, 34, -13, 9, 4, 7, -2, -12, 22, 17, 8, -13, 17, -45, 39, 4, 18, 39, 19, -32, 25, 8, -4, 23,
            15, 3, 7, 6, -32, 25, 17, -5, 10, -7, 45, -9, 5, 14, -3, -32, 51, 4, 6, 1, -10, 6, 9, -18, 23, 15, 3, 7, 6,
            0, -7, 28, -35, 23, 18, 5, -15, 21, 6, -43, 49, 4, 1, 7, -27, 32, 10, -3, -6, 31, 9, -15, 15, -21, 22, 17,
            8, -13, 17, -23, 14, 14, -2, 13, 7, 4, 22, 13, 9, 0, 7, -27, 33, -7, 4, 3, 21, 18, 5, -29, 22, 17, 8, -13,
            17, -45, 39, 4, 18, 21, 21, -3, 2, 9, -3, -16, 33, 3, 9, -36, 39, 3, -3, 8, 23, 15, 3, 7, 6, -35, 32, 9,
            -33, 41, 10, -11, 17, 8, -17, 15, 13, 7, 5, 25, 8, -4, 46, -13, -10, 31, 4, 9, -8, -15, 31, -8, 1, 23, -11,
            51, 4, 6, 1, -8, 9, 5, 9, -3, 50, -5, 17, -9, 9, -3, -32, 47, 10, 38, -9, 3, 9, -2, 21, -11, 3, -28, 37, 18,
            5, -7, 9, -9, 23, -7, 10, 3, -30, 39, 3, -3, 0, -7, 28, -34, 37, -15, 21, 6, -44, 37, 4, 15, -25, 29, -3, 4,
            15, 0, -7, 28, -46, 45, 7, -42, 49, 4, 1, 7, -27, 32, 10, -3, -6, 50, -5, 17, -9, 9, -3, -12, 14, 14, -2,
            -24, 41, 10, -11, 17, 8, -17, 15, 39, -5, 0, 13, 10, -15, 23, -7, 10, 3, -24, 33, 1, 4, 30, 4, 15, -43, 47,
            1, 17, -13, -14, 22, 17, 8, -13, 17, -45, 39, 4, 18, 21, 21, -3, 12, -26, 31, -8, 1, 23, -11, 0, -7, 28,
            -34, 32, 10, -3, -6, -16, 21, 21, -3, 2, 9, -3, -16, 33, 3, 9, 34, -13, 9, 4, 7, -2, -22, 41, 10, -11, 17,
            8, -17, 15, 33, 14, 5, -11, 13, -5, 17, -27, 37, -15, 23, 5, 2, 27, 19, -33, 35, -21, 31, -8, 1, 23, -11,
            19, 17, 5, -6, 10, 3, 0, -7, 28, -34, 37, -1, 5, -40, 37, 4, 15, -25, 29, -3, 4, 15, 37, 1, 23, -10, -15,
            21, 23, 0, 37, -15, 23, -11, -30, 48, 1, 7, 7, 35, 23, 4, -11, 17, 11, -41, 29, 21, -13, 11, 9, -3, 21, -7,
            2, 37, -15, 23, -11, 27, 19, 7, -4, 7, -3, -27, 39, -8, 2, 23, -7, 10, 3, -33, 41, 10, -11, 17, 8, -17, 15,
            39, -5, 0, 13, 10, -15, 23, -7, 10, 3, -41, 61, -13, 8, 12, 3, -8, 38, 4, 6, 11, -3, 17, 1, 2, -4, 19, -11,
            17, -37, 41, 10, -11, 17, 8, -17, 15, 47, -1, 12, -24, 37, -15, 23, 5, 2, 27, 19, 7, -4, 7, -3, -27, 39, -8,
            2, 23, -7, 10, 3, -38, 41, 14, 5, -15, 17, -7, 6, 47, -1, 12, -24, 37, -15, 23, -11, 51, 4, 6, 1, -10, 6, 9,
            -32, 41, 14, 5, -15, 17, -7, 6, 38, 4, 22, 1, -13, 6, 26, -31, 23, 0, 22, 38, 11, 4, -31, 41, -4, 13, 0, -7,
            28, -41, 39, -8, 12, -2, 3, -13, 32, 10, -3, -6, 51, 4, 6, 1, -10, 6, 9, -27, 41, 10, -11, 17, 8, -17, 15,
            23, 15, 3, 7, 6, -39, 41, 10, -11, 17, 8, -17, 15, 0, -7, 28, -30, 14, 15, 3, 2, 9, -3, -16, 32, 10, -3, -6,
            0, -7, 28, -34, 37, -1, 5, -25, 32, 10, -3, -6, 20, 19, -31, 35, -39, 41, 1, 2, 12, -2, 3, 21, 21, -3, -16,
            14, 14, -2, -24, 41, 10, -11, 17, 8, -17, 15, 35, 12, -14, 17, -43, 48, 3, 9, -14, 16, 7, 8, -7, 10, 3, 9,
            -34, 32, 9, 31, 9, -15, 15, -26, 27, 19, -36, 39, -8, 2, 23, -7, 10, 3, -21, 31, -8, 1, 23, -11, 18, 14, 14,
            2, 9, -3, -17, 19, 23, -11, 13, 7, 4, 22, 13, 9, 0, 7, -34, 39, 3, -3, 25, 8, -4, -14, 26, 9, -7, 6, -24,
            41, 9, 5, -15, 15, 4, -19, 31, -8, 1, 23, -11, 21, 21, -3, -35, 41, 14, 5, 0, -7, 28, -35, 19, 7, 1, 21,
            -27, 32, 10, -3, -6, 53, -5, -7, 17, -34, 39, -8, 2, 15, -21, 22, 17, 8, -13, 17, -45, 39, 4, 18, 21, 21,
            -3, 2, 9, -3, -23, 39, 9, 3, -28, 22, 17, 8, -13, 17, -45, 39, 4, 18, 37, -7, 7, 4, -17, 14, 14, -2, -24,
            41, 10, -11, 17, 8, -17, 15, 38, -9, 3, 9, -2, 21, -11, 3, -28, 37, 18, 5, -7, 9, -9, 23, -7, 10, 3, -30,
            25, 23};
	/**
	 * Mutable static, ORed into start indices and sometimes passed directly as a length. With the
	 * value 6, `keyBase | 0x210` is 534, and a length of keyBase gives 7 characters. Changing it
	 * changes every key built from it.
	 */
	private static int keyBase = 0x6;
	
	/**
	 * The only instance state. Properties is a Hashtable, so each single get or set is
	 * synchronized. Multi-entry writes such as setOrientation are still separate steps that
	 * another thread can interleave with.
	 */
	private Properties settings;

	public UIData()
	{
		// Starts with no defaults table. Getters that pass no fallback return null until their
		// setter has run.
		settings = new Properties();
	}
	
	public void playSound()
	{
		// The stored value comes from decodeString(encodedBytes[35], encodedBytes[57], 534), the
		// same call every play… method uses. Only the key differs between flags, and calling this
		// again just overwrites the entry.
		settings.setProperty( decodeString(encodedBytes[6] ,encodedBytes[17] , encodedBytes[17] | 0xd6 ) ,  decodeString(encodedBytes[35] ,encodedBytes[57] , keyBase | 0x210 ) );
	}
	
	public boolean isPlaySound()
	{
		// Only presence is tested, so any value under this key counts, including one brought in by
		// loadFromString. It is false again after reset, or after loading a string that lacks the
		// key.
		return settings.getProperty( decodeString( encodedBytes[6] , encodedBytes[17] , encodedBytes[17] | 0xd6 ) ) != null;
	}
	
	public void playMovementSound()
	{
		// Key start index `encodedBytes[104] | 0x80` is computed from the table on every call.
		// isPlayMovementSound must repeat exactly these three arguments to find the entry.
		settings.setProperty( decodeString( encodedBytes[6] , encodedBytes[104] , encodedBytes[104] | 0x80 ) ,  decodeString(encodedBytes[35] ,encodedBytes[57] , keyBase | 0x210 ) );
	}
	
	public boolean isPlayMovementSound()
	{
		return settings.getProperty( decodeString( encodedBytes[6] , encodedBytes[104] , encodedBytes[104] | 0x80 ) ) != null;
	}
	
	public void playMovementOriSound()
	{
		// With keyBase at 6, the start index `keyBase | 0xe0` is 6|224 = 230.
		settings.setProperty( decodeString( encodedBytes[6] , encodedBytes[225] , keyBase | 0xe0) ,  decodeString(encodedBytes[35] ,encodedBytes[57] , keyBase | 0x210 ) );
	}
	
	public boolean isPlayMovementOriSound()
	{
		return settings.getProperty( decodeString( encodedBytes[6] , encodedBytes[225] , keyBase | 0xe0 ) ) != null;
	}
	
	public void playMobilityCommandSound()
	{
		// Uses a literal start index (450) and a length read from encodedBytes[27]. The query
		// method below passes the same pair.
		settings.setProperty( decodeString( encodedBytes[6] , encodedBytes[27] , 450 ) ,  decodeString(encodedBytes[35] ,encodedBytes[57] , keyBase | 0x210 ) );
	}
	
	public boolean isPlayMobilityCommandSound()
	{
		return settings.getProperty( decodeString( encodedBytes[6] , encodedBytes[27] , 450 ) ) != null;
	}
	
	public void playWalkingSound()
	{
		// Shares its length source encodedBytes[49] with playDrivingSound. The start indices
		// differ (1172 here, keyBase|0x1a1 = 423 there), so the two flags use separate keys.
		settings.setProperty( decodeString( encodedBytes[6] , encodedBytes[49] , 1172 ) ,  decodeString(encodedBytes[35] ,encodedBytes[57] , keyBase | 0x210 ) );
	}
	
	public boolean isPlayWalkingSound()
	{
		return settings.getProperty( decodeString( encodedBytes[6] , encodedBytes[49] ,1172 ) ) != null;
	}
	
	public void playDrivingSound()
	{
		settings.setProperty( decodeString( encodedBytes[6] , encodedBytes[49] , keyBase | 0x1a1 ) ,  decodeString(encodedBytes[35] ,encodedBytes[57] , keyBase | 0x210 ) );
	}
	
	public boolean isPlayDrivingSound()
	{
		return settings.getProperty( decodeString( encodedBytes[6] , encodedBytes[49] , keyBase | 0x1a1 ) ) != null;
	}
	
	public void playGpsErrorSound()
	{
		// Same length source as playMovementSound but start index 808, giving a distinct key.
		settings.setProperty( decodeString( encodedBytes[6] , encodedBytes[104] , 808 ) ,  decodeString(encodedBytes[35] ,encodedBytes[57] , keyBase | 0x210 ) );
	}
	
	public boolean isPlayGpsErrorSound()
	{
		return settings.getProperty( decodeString( encodedBytes[6] , encodedBytes[104] , 808 ) ) != null;
	}
	
	public void playRestartErrorSound()
	{
		settings.setProperty( decodeString( encodedBytes[6] , encodedBytes[1203] , 640 ) , decodeString(encodedBytes[35] ,encodedBytes[57] , keyBase | 0x210 ) );
	}
	
	public boolean isPlayRestartErrorSound()
	{
		return settings.getProperty( decodeString( encodedBytes[6] ,encodedBytes[1203] , 640 ) ) != null;
	}
	
	public void playCarExitSound()
	{
		// The start index is the negation of a table entry. The same negated entry serves as the
		// key argument in several parking-related accessors further down.
		settings.setProperty( decodeString( encodedBytes[6] , encodedBytes[49] , -encodedBytes[175] ) ,  decodeString(encodedBytes[35] ,encodedBytes[57] , keyBase | 0x210 ) );
	}
	
	public boolean isPlayCarExitSound()
	{
		return settings.getProperty( decodeString( encodedBytes[6] , encodedBytes[49] , -encodedBytes[175] ) ) != null;
	}
	
	public void playStartSound()
	{
		// Both the length and the start index are read from the table (encodedBytes[29] and
		// encodedBytes[0]).
		settings.setProperty( decodeString( encodedBytes[6] , encodedBytes[29] , encodedBytes[0] ) ,  decodeString(encodedBytes[35] ,encodedBytes[57] , keyBase | 0x210 ) );
	}
	
	public boolean isPlayStartSound()
	{
		return settings.getProperty( decodeString( encodedBytes[6] , encodedBytes[29] , encodedBytes[0] ) ) != null;
	}
	
	public void playStopSound()
	{
		settings.setProperty( decodeString( encodedBytes[6] , encodedBytes[155] , 1187 ) ,  decodeString(encodedBytes[35] ,encodedBytes[57] , keyBase | 0x210 ) );
	}
	
	public boolean isPlayStopSound()
	{
	return settings.getProperty( decodeString( encodedBytes[6] , encodedBytes[155] , 1187 ) ) != null;
	}
	
	public void playLockedSound()
	{
		settings.setProperty( decodeString( encodedBytes[6] , encodedBytes[55] , 1130 ) ,  decodeString(encodedBytes[35] ,encodedBytes[57] , keyBase | 0x210 ) );
	}
	public boolean isPlayLockedSound()
	{
		return settings.getProperty( decodeString( encodedBytes[6] , encodedBytes[55] , 1130 ) ) != null;
	}
	public void playRadarSound()
	{
		settings.setProperty( decodeString( encodedBytes[6] , encodedBytes[29] , 1315 ) ,  decodeString(encodedBytes[35] ,encodedBytes[57] , keyBase | 0x210 ) );
	}
	
	public boolean isPlayRadarSound()
	{
		return settings.getProperty( decodeString( encodedBytes[6] , encodedBytes[29] , 1315 ) ) != null;
	}
	
	public void playRadarContSound()
	{
		// The query below repeats the length encodedBytes[117] and start 483. A mismatch in either
		// would make the flag look unset.
		settings.setProperty( decodeString( encodedBytes[6] , encodedBytes[117] , 483 ) ,  decodeString(encodedBytes[35] ,encodedBytes[57] , keyBase | 0x210 ) );
	}
	
	public boolean isPlayRadarContSound()
	{
		return settings.getProperty( decodeString( encodedBytes[6] , encodedBytes[117] , 483 ) ) != null;
	}
	
	public void playSoundParkingSpot()
	{
		settings.setProperty( decodeString( encodedBytes[6] , encodedBytes[225] , 884 ) ,  decodeString(encodedBytes[35] ,encodedBytes[57] , keyBase | 0x210 ) );
	}
	
	public boolean isPlaySoundParkingSpot()
	{
		return settings.getProperty( decodeString( encodedBytes[6] , encodedBytes[225] , 884 ) ) != null;
	}
	
	public void playSoundParkingSpot2()
	{
		settings.setProperty( decodeString( encodedBytes[6] , encodedBytes[1203] , 73 ) ,  decodeString(encodedBytes[35] ,encodedBytes[57] , keyBase | 0x210 ) );
	}
	
	public boolean isPlaySoundParkingSpot2()
	{
		return settings.getProperty( decodeString( encodedBytes[6] , encodedBytes[1203] , 73 ) ) != null;
	}
	
	
	public void playStartDeepSleep()
	{
		// Start index is `encodedBytes[117] | 0x306`. The OR sets those bits whatever the entry
		// holds.
		settings.setProperty( decodeString( encodedBytes[6] , encodedBytes[117] , encodedBytes[117] | 0x306 ) ,  decodeString(encodedBytes[35] ,encodedBytes[57] , keyBase | 0x210 ) );
	}
	
	public boolean isPlayStartDeepSleep()
	{
		return settings.getProperty( decodeString( encodedBytes[6] , encodedBytes[117] , encodedBytes[117] | 0x306 ) ) != null;
	}
	
	public void playStopDeepSleep()
	{
		settings.setProperty( decodeString( encodedBytes[6] , encodedBytes[104] , encodedBytes[104] | 0x3a2 ) ,  decodeString(encodedBytes[35] ,encodedBytes[57] , keyBase | 0x210 ) );
	}
	
	public boolean isPlayStopDeepSleep()
	{
		return settings.getProperty( decodeString( encodedBytes[6] , encodedBytes[104] , encodedBytes[104] | 0x3a2 ) ) != null;
	}
	
	
	public void setScrOnChecked( boolean flg )
	{
		// String concatenation stores the text "true" or "false". The getter hands that text back
		// unparsed, or null if it was never set.
		settings.setProperty( decodeString(encodedBytes[93] ,encodedBytes[5] , encodedBytes[5] | 0x4a4 ),""+flg);
	}
	
	public String getScrOnChecked()
	{
		return settings.getProperty( decodeString(encodedBytes[93] ,encodedBytes[5] , encodedBytes[5] | 0x4a4 ) );
	}
	
	public void setStateColor( int rgb  , int al ) 
	{
		// Joins the two ints with a separator decoded from the table. setRestartCounterSeconds
		// builds its separator with the identical call, so both values share one format. Readers
		// must split on that separator themselves, because getStateColor returns the joined text.
		String val = rgb + decodeString(72 ,encodedBytes[35] , encodedBytes[397] ) +al;
		settings.setProperty( decodeString(encodedBytes[93] ,encodedBytes[13] , 970 ) , val );	
	}
	
	public String   getStateColor() 
	{
		return settings.getProperty( decodeString(encodedBytes[93] ,encodedBytes[13] , 970 ) );
	}
	
	public void setState( int state ) 
	{		
		settings.setProperty( decodeString(encodedBytes[93] ,encodedBytes[6] , 995 ) , ""+state );	
	}
	
	public int  getState() 
	{
		// Falls back to the shared numeric default used by most number getters. Integer.parseInt
		// throws NumberFormatException if the stored text (for example, something loaded from a
		// string) is not an int.
		return Integer.parseInt( settings.getProperty( decodeString(encodedBytes[93] ,encodedBytes[6] , 995 ) ,decodeString(68 ,encodedBytes[35] , encodedBytes[397] ) ) );
	}
	
	public void setParkingTime( long time) {
		// The key starts with the negated encodedBytes[175] as its key argument, like the other
		// parking entries.
		settings.setProperty( decodeString(-encodedBytes[175] ,encodedBytes[52] , encodedBytes[170] ), ""+time );	
	}
	
	public long getParkingTime() {
		// This fallback differs from the shared one: key keyBase|0x41 = 71, length
		// encodedBytes[26], start 714. getStallCnt reuses it, and Long.parseLong throws on
		// non-numeric text.
		return Long.parseLong( settings.getProperty( decodeString(-encodedBytes[175] ,encodedBytes[52] , encodedBytes[170] ) , decodeString(keyBase | 0x41 ,encodedBytes[26] , 714 ) ) );
	}
	
	public void setDriving( long time) 
	{
		// keyBase as the length makes this key 7 characters long. ""+time stores the decimal form
		// of the long.
		settings.setProperty( decodeString(encodedBytes[144] ,keyBase , 266 ), ""+time);	
	}
	
	public long getDriving() 
	{
		return Long.parseLong( settings.getProperty( decodeString(encodedBytes[144] ,keyBase , 266 ) , decodeString(68 ,encodedBytes[35] , encodedBytes[397] ) ) );
	}
	
	public void setWalking( long time) 
	{
		settings.setProperty( decodeString(encodedBytes[588] ,keyBase , 387 ), ""+time);	
	}
	
	public long getWalking() 
	{
		return Long.parseLong( settings.getProperty( decodeString(encodedBytes[588] ,keyBase , 387 ) , decodeString(68 ,encodedBytes[35] , encodedBytes[397] ) ) );
	}
	
	/**
	 * The String is stored as given. Properties rejects null values, so passing null throws
	 * NullPointerException rather than clearing the entry.
	 */
	public void setDrivingCnt( String cnt) 
	{
		settings.setProperty( decodeString(encodedBytes[144] ,encodedBytes[13] , keyBase | 0x2f1 ), cnt );	
	}
	
	public String getDrivingCnt() 
	{
		return settings.getProperty( decodeString(encodedBytes[144] ,encodedBytes[13] , keyBase | 0x2f1 ) , decodeString(68 ,encodedBytes[35] , encodedBytes[397] ) );
	}
	
	public void setWalkingCnt( long time) 
	{
		// Stores a long as decimal text. getWalkingCnt parses it back with the shared default.
		settings.setProperty( decodeString(encodedBytes[588] ,encodedBytes[13] , encodedBytes[397] ), ""+time);	
	}
	
	public long getWalkingCnt() 
	{
		return Long.parseLong( settings.getProperty( decodeString(encodedBytes[588] ,encodedBytes[13] , encodedBytes[397] ) , decodeString(68 ,encodedBytes[35] , encodedBytes[397] ) ) );
	}
	
	public void setStallCnt( String cnt) 
	{
		settings.setProperty( decodeString(encodedBytes[93] ,encodedBytes[6] , encodedBytes[6] | 0x220 ), cnt );	
	}
	
	public String getStallCnt() 
	{
		// Uses the same fallback as getParkingTime, returned as raw text rather than parsed.
		return settings.getProperty( decodeString(encodedBytes[93] ,encodedBytes[6] , encodedBytes[6] | 0x220 ) , decodeString(keyBase | 0x41 ,encodedBytes[26] , 714 ) );
	}
	
	
	public void setAccSampleRate( long rate)
	{
		// Start index keyBase | 0x160 is 6|352 = 358. The rate is written as decimal text and
		// parsed back by getAccSampleRate.
		settings.setProperty( decodeString(encodedBytes[397] ,encodedBytes[155] , keyBase | 0x160 ), ""+rate);	
	}
	
	public long getAccSampleRate() 
	{
		return Long.parseLong( settings.getProperty( decodeString(encodedBytes[397] ,encodedBytes[155] , keyBase | 0x160 ) , decodeString(68 ,encodedBytes[35] , encodedBytes[397] ) ) );
	}
	
	public void setBatteryLevel( String txt)
	{
		// Direct pass-through: a null argument throws NullPointerException. The getter has no
		// fallback and returns null when unset.
		settings.setProperty( decodeString(encodedBytes[270] ,encodedBytes[5] , 979 ), txt);	
	}
	
	public String getBatteryLevel() 
	{
		return settings.getProperty( decodeString(encodedBytes[270] ,encodedBytes[5] , 979 ) );
	}
	
	public void setAccuracyView( String val)
	{
		settings.setProperty( decodeString(encodedBytes[397] ,encodedBytes[5] , 1112 ), val );	
	}
	
	public String getAccuracyView() 
	{
		return settings.getProperty( decodeString(encodedBytes[397] ,encodedBytes[5] , 1112 ) );
	}
	
	public void setCellIdView( String val)
	{
		// encodedBytes[35] is the start index here, while most other calls use that same entry as
		// a length.
		settings.setProperty( decodeString(encodedBytes[509] ,encodedBytes[170] , encodedBytes[35] ), val );	
	}
	
	public String getCellIdView() 
	{
		return settings.getProperty( decodeString(encodedBytes[509] ,encodedBytes[170] , encodedBytes[35] ) );
	}
	
	public void setChargerBt( String val)
	{
		// Start index keyBase | 0x3d8 is 6|984 = 990.
		settings.setProperty( decodeString(encodedBytes[117] ,encodedBytes[170] , keyBase | 0x3d8 ), val );	
	}
	
	public String getChargerBt() 
	{
		return settings.getProperty( decodeString(encodedBytes[117] ,encodedBytes[170] , keyBase | 0x3d8 ) );
	}
	
	public void setListenerStatus( String val)
	{
		// A negated table entry is the key argument. The key only sets the first character code
		// (116 minus key), so a negative value is handled by plain arithmetic.
		settings.setProperty( decodeString(-encodedBytes[151] ,encodedBytes[29] , 917 ), val );	
	}
	
	public String getListenerStatus() 
	{
		return settings.getProperty( decodeString(-encodedBytes[151] ,encodedBytes[29] , 917 ) );
	}
	
	public void setAlgoStatus( String val)
	{
		settings.setProperty( decodeString(encodedBytes[397] ,encodedBytes[13] , 1058 ), val );	
	}
	
	public String getAlgoStatus() 
	{
		return settings.getProperty( decodeString(encodedBytes[397] ,encodedBytes[13] , 1058 ) );
	}
	
	public void setAccuracyViewColor( int color)
	{
		// The int colour is stored as decimal text. getAccuracyViewColor returns that text
		// unparsed, so callers convert it.
		settings.setProperty( decodeString(encodedBytes[397] ,encodedBytes[104] , 128 ), ""+color );	
	}
	
	public String getAccuracyViewColor() 
	{
		return settings.getProperty( decodeString(encodedBytes[397] ,encodedBytes[104] , 128 ) );
	}
	
	public void setFixTime( String time)
	{
		settings.setProperty( decodeString( encodedBytes[19] ,keyBase , 604 ), time );	
	}
	
	public String getFixTime() 
	{
		return settings.getProperty( decodeString( encodedBytes[19] ,keyBase , 604 ) );
	}
	
	public void setApproching( String appr)
	{
		// Start index keyBase | 0x2e8 is 6|744 = 750.
		settings.setProperty( decodeString(encodedBytes[397] ,encodedBytes[13] , keyBase | 0x2e8 ), appr );	
	}
	
	public String getApproching() 
	{
		return settings.getProperty( decodeString(encodedBytes[397] ,encodedBytes[13] , keyBase | 0x2e8 ) );
	}
	
	
	public void setGPSTime( String time)
	{
		settings.setProperty( decodeString(encodedBytes[260] ,keyBase , 731 ), time );	
	}
	
	public String getGPSTime() 
	{
		return settings.getProperty( decodeString(encodedBytes[260] ,keyBase , 731 ) );
	}
	
	public void setCarDistance( String dist)
	{
		settings.setProperty( decodeString(encodedBytes[509] ,encodedBytes[52] , 524 ), dist );	
	}
	
	public String getCarDistance() 
	{
		return settings.getProperty( decodeString(encodedBytes[509] ,encodedBytes[52] , 524 ) );
	}
	
	public void setOrientation( String azim , String pitch , String roll )
	{
		// Three separate writes under three keys that share the key argument encodedBytes[68] but
		// differ in length and start. A concurrent reader can see a new azimuth with an old pitch
		// or roll.
		settings.setProperty( decodeString( encodedBytes[68] ,encodedBytes[117] , encodedBytes[117] | 0x3ec ), azim );	
		settings.setProperty( decodeString( encodedBytes[68] ,encodedBytes[49] , 573 ), pitch );	
		settings.setProperty( decodeString( encodedBytes[68] ,encodedBytes[55] , 842 ), roll );	
	}
	
	public String getOrientationAzimuth() 
	{
		return settings.getProperty( decodeString( encodedBytes[68] ,encodedBytes[117] , encodedBytes[117] | 0x3ec ) );
	}
	
	public String getOrientationPitch() 
	{
		return settings.getProperty( decodeString( encodedBytes[68] ,encodedBytes[49] , 573 ) );
	}
	
	public String getOrientationRoll() 
	{
		return settings.getProperty( decodeString( encodedBytes[68] ,encodedBytes[55] , 842 ) );
	}
	
	public void setGPSSensor( double lat ,  double lon , double speed )
	{
		// ""+lat uses Double.toString, and the getters below read it back with Double.parseDouble,
		// which restores a finite value exactly. NaN and infinities are written as text and parse
		// back too.
		settings.setProperty( decodeString(encodedBytes[260] ,encodedBytes[5] , encodedBytes[16] ), ""+lat );	
		settings.setProperty( decodeString(encodedBytes[260] ,encodedBytes[155] , 1275 ), ""+lon );		
		settings.setProperty( decodeString(encodedBytes[260] ,encodedBytes[29] , 674 ), ""+speed );		
	}
	
	public double getGPSSensorLat() 
	{
		// Missing values fall back to the shared numeric default. Text that is not a double throws
		// NumberFormatException.
		return Double.parseDouble(settings.getProperty( decodeString(encodedBytes[260] ,encodedBytes[5] , encodedBytes[16] ) , decodeString(68 ,encodedBytes[35] , encodedBytes[397] ) ));
	}
	
	public double getGPSSensorLong() 
	{
		return Double.parseDouble(settings.getProperty( decodeString(encodedBytes[260] ,encodedBytes[155] , 1275 ) , decodeString(68 ,encodedBytes[35] , encodedBytes[397] ) ));
	}
	
	public double getGPSSensorSpeed() 
	{
		return Double.parseDouble(settings.getProperty( decodeString(encodedBytes[260] ,encodedBytes[29] , 674 ) , decodeString(68 ,encodedBytes[35] , encodedBytes[397] ) ));
	}
	
	public void setRestartCounter( int cnt )
	{
		settings.setProperty( decodeString(encodedBytes[44] ,encodedBytes[29] , keyBase | 0x140 ), ""+cnt );	
	}
	
	public int getRestartCounter()
	{
		// The fallback uses key 67 rather than the 68 of the shared default, so it is a different
		// string from the other numeric defaults.
		return Integer.parseInt(settings.getProperty( decodeString(encodedBytes[44] ,encodedBytes[29] , keyBase | 0x140 ) , decodeString(67 ,encodedBytes[35] , encodedBytes[397] ) ));
	}
	
	public void setCellInfo( String text )
	{
		settings.setProperty( decodeString(encodedBytes[509] ,encodedBytes[30] , 1123 ), text );	
	}
	
	public String getCellInfo()
	{
		// Unlike the other text getters, this one has its own decoded fallback (start
		// encodedBytes[6] | 0x130), so it never returns null.
		return settings.getProperty( decodeString(encodedBytes[509] ,encodedBytes[30] , 1123 ) , decodeString(encodedBytes[509] ,encodedBytes[6] , encodedBytes[6] | 0x130 ) );
	}
	
	
	public void setRestartCounterSeconds( long lastSec , long totalSec )
	{
		// Uses the same separator call as setStateColor. getRestartCounterSeconds returns the
		// joined pair unsplit.
		String val = lastSec + decodeString(72 ,encodedBytes[35] , encodedBytes[397] ) + totalSec ;
		settings.setProperty( decodeString( encodedBytes[44] ,encodedBytes[1203] , 202 ), val );	
	}
	
	public String getRestartCounterSeconds()
	{
		return settings.getProperty( decodeString( encodedBytes[44] ,encodedBytes[1203] , 202 ) );
	}
	
	
	public void setTimeText(String text )
	{
		// setTimeText and getTimeText (further below) must keep the same length encodedBytes[30]
		// and start 249 to meet.
		settings.setProperty( decodeString(encodedBytes[51] ,encodedBytes[30] , 249 ), text );	
	}
	
	
	public void setBatteryStatText(String text )
	{
		settings.setProperty( decodeString(encodedBytes[270] ,encodedBytes[52] , 473 ), text );	
	}
	
	public String getBatteryStatText()
	{
		return settings.getProperty( decodeString(encodedBytes[270] ,encodedBytes[52] , 473 ) );
	}
	
	
	public String getTimeText()
	{
		return settings.getProperty( decodeString(encodedBytes[51] ,encodedBytes[30] , 249 ) );
	}
	
	
	public void setVersionText(String text )
	{
		settings.setProperty( decodeString( encodedBytes[860] ,keyBase , 940 ), text );	
	}
	
	public String getVersionText()
	{
		return settings.getProperty( decodeString( encodedBytes[860] ,keyBase , 940 ) );
	}
	
	public void setDebugText(String text )
	{
		settings.setProperty( decodeString(encodedBytes[144] ,encodedBytes[17] , 962 ), text );	
	}
	
	public String getDebugText()
	{
		return settings.getProperty( decodeString(encodedBytes[144] ,encodedBytes[17] , 962 ) );
	}
	
	public double getParkingSpotLat()
	{
		// Double.valueOf returns a boxed Double that is unboxed for the primitive return. Bad text
		// throws NumberFormatException.
		return Double.valueOf(settings.getProperty( decodeString(-encodedBytes[175] ,encodedBytes[29] , encodedBytes[29] | 0x1f2 )  ,  decodeString(68 ,encodedBytes[35] , encodedBytes[397] ) ));
	}
	
	public void setParkingSpotLat( double text )
	{
		// The parameter is a double despite its name and is stored via Double.toString.
		settings.setProperty( decodeString(-encodedBytes[175] ,encodedBytes[29] , encodedBytes[29] | 0x1f2 ) , ""+text ) ;	
	}
	
	public  double getParkingSpotLong()
	{
		return Double.valueOf(settings.getProperty( decodeString(-encodedBytes[175] ,encodedBytes[55] , 700 ) , decodeString(68 ,encodedBytes[35] , encodedBytes[397] ) ));
	}
	
	public void setParkingSpotLong( double text )
	{
		settings.setProperty( decodeString(-encodedBytes[175] ,encodedBytes[55] , 700 ) , ""+text ) ;	
	}
	
	
	public  void setParkingAccuracy( int accuracy)
	{
		settings.setProperty( decodeString(-encodedBytes[175] ,encodedBytes[55] , 312 ) , ""+accuracy ) ;	
	}
	
	public  double getParkingAccuracy()
	{
		// The entry is parsed as an Integer and then widened to double for the return. A stored
		// value like "5.0" would throw NumberFormatException, even though the return type is
		// double.
		return Integer.valueOf(settings.getProperty( decodeString(-encodedBytes[175] ,encodedBytes[55] , 312 ) , decodeString(68 ,encodedBytes[35] , encodedBytes[397] ) ));
	}
	
	public void setAlgorithmState( int state)
	{
		settings.setProperty( decodeString(encodedBytes[397] ,encodedBytes[17] , 1089 ) , ""+state ) ;	
	}
	
	public  double getAlgorithmState()
	{
		// Same int-parse-then-widen path as getParkingAccuracy; the stored text must be an int.
		return Integer.valueOf(settings.getProperty( decodeString(encodedBytes[397] ,encodedBytes[17] , 1089 ) , decodeString(68 ,encodedBytes[35] , encodedBytes[397] ) ));
	}
	
	public  void setDistanceFromParkingSpot( long distance)
	{
		settings.setProperty( decodeString(-encodedBytes[175] ,encodedBytes[30] , 1308 ) , ""+distance ) ;	
	}
	
	public  long getDistanceFromParkingSpot()
	{
		// Long.valueOf is unboxed for the primitive return, with the shared default when unset.
		return Long.valueOf(settings.getProperty( decodeString(-encodedBytes[175] ,encodedBytes[30] , 1308 ) , decodeString(68 ,encodedBytes[35] , encodedBytes[397] ) ));
	}
	
	
	public  String getPredictedDestinationLat()
	{
		// The only getters with a literal "" fallback are this one and its Long partner. The start
		// index keyBase | 0x561 is 6|1377 = 1383.
		return settings.getProperty( decodeString(-encodedBytes[175] ,encodedBytes[32] , keyBase | 0x561 ) , "" );	
	}
	
	public void setPredictedDestinationLat( String lat )
	{
		settings.setProperty( decodeString(-encodedBytes[175] ,encodedBytes[32] , keyBase | 0x561 ) , lat ) ;	
	}
	
	public  String getPredictedDestinationLong()
	{
		return settings.getProperty( decodeString(-encodedBytes[175] ,encodedBytes[27] , 768 ) , "" );	
	}
	
	public void setPredictedDestinationLong( String lon )
	{
		settings.setProperty( decodeString(-encodedBytes[175] ,encodedBytes[27] , 768 ) , lon ) ;	
	}
	
	
	
	public  void setReportInterval( String interval)
	{
		// ""+interval turns a null argument into the text "null" rather than throwing. This
		// differs from the setters that pass the String straight to setProperty. Start index
		// keyBase | 0x481 is 1159.
		settings.setProperty( decodeString(encodedBytes[44] ,encodedBytes[29] , keyBase | 0x481 ) , ""+interval ) ;	
	}
	
	public String getReportInterval()
	{
		// Returns text with the shared numeric default. Parsing is left to the caller.
		return settings.getProperty( decodeString(encodedBytes[44] ,encodedBytes[29] , keyBase | 0x481 ) , decodeString(68 ,encodedBytes[35] , encodedBytes[397] ) );
	}
	
	public  void setChargerReportInterval( String interval)
	{
		settings.setProperty( decodeString(encodedBytes[509] ,encodedBytes[1203] , 108 ) , ""+interval ) ;	
	}
	
	
	public String getChargerReportInterval()
	{
		return settings.getProperty( decodeString(encodedBytes[509] ,encodedBytes[1203] , 108 ) , decodeString(68 ,encodedBytes[35] , encodedBytes[397] ) );
	}
	
	
	public  void setReportPeriod( String interval)
	{
		settings.setProperty( decodeString(encodedBytes[44] ,encodedBytes[5] , 610 ), ""+interval ) ;	
	}
	
	
	public String getReportPeriod()
	{
		return settings.getProperty( decodeString(encodedBytes[44] ,encodedBytes[5] , 610 ) , decodeString(68 ,encodedBytes[35] , encodedBytes[397] ) );
	}
	
	public  void setReportSampleTime( String interval)
	{
		settings.setProperty( decodeString(encodedBytes[44] ,encodedBytes[49] , 93 ) ,  ""+interval  ) ;	
	}
	
	public String getReportSampleTime()
	{
		return settings.getProperty( decodeString(encodedBytes[44] ,encodedBytes[49] , 93 ) , decodeString(68 ,encodedBytes[35] , encodedBytes[397] ) );
	}
	
	public  void setReportMinInterval( String interval)
	{
		settings.setProperty( decodeString(encodedBytes[44] ,encodedBytes[104] , 715 ) , ""+interval ) ;	
	}
	
	public String getReportMinInterval()
	{
		return settings.getProperty( decodeString(encodedBytes[44] ,encodedBytes[104] , 715 ) , decodeString(68 ,encodedBytes[35] , encodedBytes[397] ) );
	}
	
	public  void setApproachInterval( String interval)
	{
		settings.setProperty( decodeString(encodedBytes[397] ,encodedBytes[49] , 1144 ) , ""+interval ) ;	
	}
	
	public String getApproachInterval()
	{
		return settings.getProperty( decodeString(encodedBytes[397] ,encodedBytes[49] , 1144 ) , decodeString(68 ,encodedBytes[35] , encodedBytes[397] ) );
	}
	
	public  void setApproachDistance( String distance)
	{
		settings.setProperty( decodeString(encodedBytes[397] ,encodedBytes[49] , 1097 ) , ""+distance ) ;	
	}
	
	public String getApproachDistance()
	{
		return settings.getProperty( decodeString(encodedBytes[397] ,encodedBytes[49] , 1097 ) , decodeString(68 ,encodedBytes[35] , encodedBytes[397] ) );
	}
	
	public  void setApproachEnableDistance(String distance)
	{
		settings.setProperty( decodeString(encodedBytes[397] ,encodedBytes[9] , 552 ) , ""+distance ) ;	
	}
	
	public String getApproachEnableDistance()
	{
		return settings.getProperty( decodeString(encodedBytes[397] ,encodedBytes[9] , 552 ) , decodeString(68 ,encodedBytes[35] , encodedBytes[397] ) );
	}
	
	public  void setApproachStartHour( String hour)
	{
		// Start index is `encodedBytes[104] | 0x187`. The getter below repeats it.
		settings.setProperty( decodeString(encodedBytes[397] ,encodedBytes[104] , encodedBytes[104] | 0x187 ) , ""+hour ) ;	
	}
	
	public String getApproachStartHour()
	{
		return settings.getProperty( decodeString(encodedBytes[397] ,encodedBytes[104] , encodedBytes[104] | 0x187 ) , decodeString(68 ,encodedBytes[35] , encodedBytes[397] ) );
	}
	
	public  void setApproachEndHour(String hour)
	{
		settings.setProperty( decodeString(encodedBytes[397] ,encodedBytes[55] , 393 ) , ""+hour ) ;	
	}
	
	public String getApproachEndHour()
	{
		return settings.getProperty( decodeString(encodedBytes[397] ,encodedBytes[55] , 393 ) , decodeString(68 ,encodedBytes[35] , encodedBytes[397] ) );
	}
	
	public  void setMaybeParkWakeInterval( String val)
	{
		// Uses encodedBytes[246] as the key argument, which it shares only with
		// setMovingWakeInterval among the wake intervals.
		settings.setProperty( decodeString( encodedBytes[246] ,encodedBytes[1203] , 288 ) , ""+val ) ;	
	}
	
	public String getMaybeParkWakeInterval()
	{
		return settings.getProperty( decodeString( encodedBytes[246] ,encodedBytes[1203] , 288 ) , decodeString(68 ,encodedBytes[35] , encodedBytes[397] ) );
	}
	
	public  void setDrivingWakeInterval( String val)
	{
		settings.setProperty( decodeString(encodedBytes[144] ,encodedBytes[103] , 824 ) , ""+val ) ;	
	}
	
	public String getDrivingWakeInterval()
	{
		return settings.getProperty( decodeString(encodedBytes[144] ,encodedBytes[103] , 824 ) , decodeString(68 ,encodedBytes[35] , encodedBytes[397] ) );
	}
	
	public  void setParkWakeInterval( String val)
	{
		settings.setProperty( decodeString(-encodedBytes[175] ,encodedBytes[49] , 1210 ) , ""+val ) ;	
	}
	
	public String getParkWakeInterval()
	{
		return settings.getProperty( decodeString(-encodedBytes[175] ,encodedBytes[49] , 1210 ) , decodeString(68 ,encodedBytes[35] , encodedBytes[397] ) );
	}
	
	public  void setStillWakeInterval( String val)
	{
		// Start index `encodedBytes[104] | 0x547`, with encodedBytes[93] as the key argument as in
		// setScrOnChecked and setState.
		settings.setProperty( decodeString(encodedBytes[93] ,encodedBytes[104] , encodedBytes[104] | 0x547 ) , ""+val ) ;	
	}
	
	public String getStillWakeInterval()
	{
		return settings.getProperty( decodeString(encodedBytes[93] ,encodedBytes[104] , encodedBytes[104] | 0x547 ) , decodeString(68 ,encodedBytes[35] , encodedBytes[397] ) );
	}
	
	public  void setMovingWakeInterval( String val)
	{
		settings.setProperty( decodeString( encodedBytes[246] ,encodedBytes[117] , 370 ) , ""+val ) ;	
	}
	
	public String getMovingWakeInterval()
	{
		return settings.getProperty( decodeString( encodedBytes[246] ,encodedBytes[117] , 370 ) , decodeString(68 ,encodedBytes[35] , encodedBytes[397] ) );
	}
	
	public  void setEnableApproachReport( String val)
	{
		settings.setProperty( decodeString(encodedBytes[62] ,encodedBytes[225] , 621 ) , ""+val ) ;	
	}
	
	public String getEnableApproachReport()
	{
		return settings.getProperty( decodeString(encodedBytes[62] ,encodedBytes[225] , 621 ) , decodeString(68 ,encodedBytes[35] , encodedBytes[397] ) );
	}
	
	
	public  void setNetworkLocationInterval( String val)
	{
		// setNetworkLocationInterval and setNetworkLocationDistance share key and length
		// (encodedBytes[4], encodedBytes[32]) and differ only in start: keyBase | 0x3e1 = 999
		// versus 1067.
		settings.setProperty( decodeString(encodedBytes[4] ,encodedBytes[32] , keyBase | 0x3e1 ) , ""+val ) ;	
	}
	
	public String getNetworkLocationInterval()
	{
		return settings.getProperty( decodeString(encodedBytes[4] ,encodedBytes[32] , keyBase | 0x3e1 ) , decodeString(68 ,encodedBytes[35] , encodedBytes[397] ) );
	}
	
	public  void setNetworkLocationDistance( String val)
	{
		settings.setProperty( decodeString(encodedBytes[4] ,encodedBytes[32] , 1067 ) , ""+val ) ;	
	}
	
	public String getNetworkLocationDistance()
	{
		return settings.getProperty( decodeString(encodedBytes[4] ,encodedBytes[32] , 1067 ) , decodeString(68 ,encodedBytes[35] , encodedBytes[397] ) );
	}
	
	public  void setIsAccUpdate( String val)
	{
		// Even the start index comes from the table (encodedBytes[49]), so all three arguments
		// depend on table contents.
		settings.setProperty( decodeString( encodedBytes[408] ,encodedBytes[52] , encodedBytes[49] ) , ""+val ) ;	
	}
	
	public String getIsAccUpdate()
	{
		return settings.getProperty( decodeString( encodedBytes[408] ,encodedBytes[52] , encodedBytes[49] ) , decodeString(68 ,encodedBytes[35] , encodedBytes[397] ) );
	}
	
	public  void setIsbToothUpdate( String val)
	{
		settings.setProperty( decodeString( encodedBytes[408] ,encodedBytes[29] , 737 ) , ""+val ) ;	
	}
	
	public String getIsbToothUpdate()
	{
		return settings.getProperty( decodeString( encodedBytes[408] ,encodedBytes[29] , 737 ) , decodeString(68 ,encodedBytes[35] , encodedBytes[397] ) );
	}
	
	public  void setGpsOnUpdate( String val)
	{
		settings.setProperty( decodeString(encodedBytes[260] ,encodedBytes[52] , 256 ) , ""+val ) ;	
	}
	
	public String getGpsOnUpdate()
	{
		return settings.getProperty( decodeString(encodedBytes[260] ,encodedBytes[52] , 256 ) , decodeString(68 ,encodedBytes[35] , encodedBytes[397] ) );
	}
	
	public  void setTimeSinceInstallUpdate( String val)
	{
		// Start index keyBase | 0x501 is 6|1281 = 1287.
		settings.setProperty( decodeString(encodedBytes[51] ,encodedBytes[9] , keyBase | 0x501 ) , ""+val ) ;	
	}
	
	public String getTimeSinceInstallUpdate()
	{
		return settings.getProperty( decodeString(encodedBytes[51] ,encodedBytes[9] , keyBase | 0x501 ) , decodeString(68 ,encodedBytes[35] , encodedBytes[397] ) );
	}
	
	
	public  void setNetOnUpdate( String val)
	{
		settings.setProperty( decodeString(encodedBytes[4] ,encodedBytes[52] , 930 ) , ""+val ) ;	
	}
	
	public String getNetOnUpdate()
	{
		return settings.getProperty( decodeString(encodedBytes[4] ,encodedBytes[52] , 930 ) , decodeString(68 ,encodedBytes[35] , encodedBytes[397] ) );
	}
	
	public  void setParksUpdate( String val)
	{
		// Start index `encodedBytes[52] | 0x360`. The length comes from the same entry.
		settings.setProperty( decodeString(-encodedBytes[175] ,encodedBytes[52] , encodedBytes[52] | 0x360 ) , ""+val ) ;	
	}
	
	public String getParksUpdate()
	{
		return settings.getProperty( decodeString(-encodedBytes[175] ,encodedBytes[52] , encodedBytes[52] | 0x360 ) , decodeString(68 ,encodedBytes[35] , encodedBytes[397] ) );
	}
	
	public  void setWorkMode( String val)
	{
		settings.setProperty( decodeString(encodedBytes[588] ,encodedBytes[30] , 160 ) , ""+val ) ;	
	}
	
	public String getWorkMode()
	{
		return settings.getProperty( decodeString(encodedBytes[588] ,encodedBytes[30] , 160 ) , decodeString(68 ,encodedBytes[35] , encodedBytes[397] ) );
	}
	
	public  void setTrafficInterval( String val)
	{
		// Start index keyBase | 0x381 is 6|897 = 903.
		settings.setProperty( decodeString(encodedBytes[51] ,encodedBytes[55] , keyBase | 0x381 ) , ""+val ) ;	
	}
	
	public String getTrafficInterval()
	{
		return settings.getProperty( decodeString(encodedBytes[51] ,encodedBytes[55] , keyBase | 0x381 ) , decodeString(68 ,encodedBytes[35] , encodedBytes[397] ) );
	}
	
	public  void setPowerConsamptionsAverage( String val)
	{
		settings.setProperty( decodeString(-encodedBytes[175] ,encodedBytes[27] , 179 ) , ""+val ) ;	
	}
	
	public String getPowerConsamptionsAverage()
	{
		return settings.getProperty( decodeString(-encodedBytes[175] ,encodedBytes[27] , 179 ) , decodeString(68 ,encodedBytes[35] , encodedBytes[397] ) );
	}
	
	public  void setPowerConsamptionsMin( String val)
	{
		settings.setProperty( decodeString(-encodedBytes[175] ,encodedBytes[225] , 1225 ) , ""+val ) ;	
	}
	
	public String getPowerConsamptionsMin()
	{
		return settings.getProperty( decodeString(-encodedBytes[175] ,encodedBytes[225] , 1225 ) , decodeString(68 ,encodedBytes[35] , encodedBytes[397] ) );
	}
	
	public  void setPowerConsamptionsMax( String val)
	{
		// setPowerConsamptionsMin and setPowerConsamptionsMax share length encodedBytes[225]. Max
		// uses start `encodedBytes[225] | 0x140` versus 1225 for min.
		settings.setProperty( decodeString(-encodedBytes[175] ,encodedBytes[225] , encodedBytes[225] | 0x140 ) , ""+val ) ;	
	}
	
	public String getPowerConsamptionsMax()
	{
		return settings.getProperty( decodeString(-encodedBytes[175] ,encodedBytes[225] , encodedBytes[225] | 0x140 ) , decodeString(68 ,encodedBytes[35] , encodedBytes[397] ) );
	}
	
	
	public  void setTotalCpuTime( String val)
	{
		settings.setProperty( decodeString(encodedBytes[51] ,encodedBytes[5] , 500 ) , ""+val ) ;	
	}
	
	public String getTotalCpuTime()
	{
		return settings.getProperty( decodeString(encodedBytes[51] ,encodedBytes[5] , 500 ) , decodeString(68 ,encodedBytes[35] , encodedBytes[397] ) );
	}
	
	public  void setTotalDataSent( String val)
	{
		// Start index keyBase | 0xa1 is 6|161 = 167.
		settings.setProperty( decodeString(encodedBytes[51] ,encodedBytes[155] , keyBase | 0xa1 ) , ""+val ) ;	
	}
	
	public String getTotalDataSent()
	{
		return settings.getProperty( decodeString(encodedBytes[51] ,encodedBytes[155] , keyBase | 0xa1 ) , decodeString(68 ,encodedBytes[35] , encodedBytes[397] ) );
	}
	
	public  void setTotalServerWake( String val)
	{
		settings.setProperty( decodeString(encodedBytes[51] ,encodedBytes[55] , 660 ) , ""+val ) ;	
	}
	
	public String getTotalServerWake()
	{
		return settings.getProperty( decodeString(encodedBytes[51] ,encodedBytes[55] , 660 ) , decodeString(68 ,encodedBytes[35] , encodedBytes[397] ) );
	}
	
	public  void setTotalNetLocationUpdates( String val)
	{
		settings.setProperty( decodeString(encodedBytes[51] ,encodedBytes[32] , 1244 ) , ""+val ) ;	
	}
	
	public String getTotalNetLocationUpdates()
	{
		return settings.getProperty( decodeString(encodedBytes[51] ,encodedBytes[32] , 1244 ) , decodeString(68 ,encodedBytes[35] , encodedBytes[397] ) );
	}
	
	public  void setTotalGpsTime( String val)
	{
		settings.setProperty( decodeString(encodedBytes[51] ,encodedBytes[5] , 537 ) , ""+val ) ;	
	}
	
	public String getTotalGpsTime()
	{
		return settings.getProperty( decodeString(encodedBytes[51] ,encodedBytes[5] , 537 ) , decodeString(68 ,encodedBytes[35] , encodedBytes[397] ) );
	}
	
	public  void setAccelerometerInterval( String val)
	{
		// Start index keyBase | 0x408 is 6|1032 = 1038.
		settings.setProperty( decodeString(encodedBytes[397] ,encodedBytes[1203] , keyBase | 0x408 ) , ""+val ) ;	
	}
	
	public String getAccelerometerInterval()
	{
		return settings.getProperty( decodeString(encodedBytes[397] ,encodedBytes[1203] , keyBase | 0x408 ) , decodeString(68 ,encodedBytes[35] , encodedBytes[397] ) );
	}
	
	
	public  void setWakingRate( String val)
	{
		settings.setProperty( decodeString(encodedBytes[588] ,encodedBytes[13] , 1266 ) , ""+val ) ;	
	}
	
	public String getWakingRate()
	{
		return settings.getProperty( decodeString(encodedBytes[588] ,encodedBytes[13] , 1266 ) , decodeString(68 ,encodedBytes[35] , encodedBytes[397] ) );
	}
	
	public  void setDrivePosition(String val)
	{
		// Direct pass-through, so a null argument throws NullPointerException. The start index
		// keyBase | 0x1b0 is 438.
		settings.setProperty( decodeString(encodedBytes[144] ,encodedBytes[155] , keyBase | 0x1b0 ) , val ) ;	
	}
	
	public String getDrivePosition()
	{
		// No fallback, so the result is null until setDrivePosition has run.
		return settings.getProperty( decodeString(encodedBytes[144] ,encodedBytes[155] , keyBase | 0x1b0 ) ) ;	
	}
	
	public void setParkingServerAddr( String addr) {
		// Addresses are stored verbatim, so null throws NullPointerException. The start index
		// `encodedBytes[104] | 0x100` always has bit 8 set by the OR.
		settings.setProperty( decodeString(-encodedBytes[175] ,encodedBytes[104] , encodedBytes[104] | 0x100 ) , addr ) ;	
	}
	
	public String getParkingServerAddr() {
		return settings.getProperty( decodeString(-encodedBytes[175] ,encodedBytes[104] , encodedBytes[104] | 0x100 ) ) ;	
	}
	
	
	public void setTestServerAddr(String addr) {
		settings.setProperty( decodeString(encodedBytes[51] ,encodedBytes[29] , encodedBytes[29] | 0x2a2 ) , addr ) ;	
	}
	
	public String getTestServerAddr() {
		return settings.getProperty( decodeString(encodedBytes[51] ,encodedBytes[29] , encodedBytes[29] | 0x2a2 ) ) ;	
	}
	
	
	public void setKeepAliveServerAddr(String addr) {
		// encodedBytes[112] is the key argument here; it is not used by any other accessor.
		settings.setProperty( decodeString( encodedBytes[112] ,encodedBytes[103] , 856 ) , addr ) ;	
	}
	
	
	public String getKeepAliveServerAddr() {
		return settings.getProperty( decodeString( encodedBytes[112] ,encodedBytes[103] , 856 ) ) ;	
	}
	
	
	
	public void setParkingLotsServerAddr(String addr) {
		settings.setProperty( decodeString(-encodedBytes[175] ,encodedBytes[1203] , 1347 ) , addr ) ;	
	}
	
	public String getParkingLotsServerAddr() {
		return settings.getProperty( decodeString(-encodedBytes[175] ,encodedBytes[1203] , 1347 ) ) ;	
	}
	
	public void setHyperLocalServerAddr(String addr) {
		// The key argument is a negated table entry, encodedBytes[803], a different entry from the
		// parking accessors' encodedBytes[175].
		settings.setProperty( decodeString(-encodedBytes[803] ,encodedBytes[225] , 1328 ) , addr ) ;	
	}
	
	
	public String getHyperLocalServerAddr() {
		return settings.getProperty( decodeString(-encodedBytes[803] ,encodedBytes[225] , 1328 ) ) ;	
	}
	
	
	
	public void setTrafficServerAddr(String addr) {
		settings.setProperty( decodeString(encodedBytes[51] ,encodedBytes[104] , 588 ) , addr) ;
	}
	
	
	public String getTrafficServerAddr() {
		return settings.getProperty( decodeString(encodedBytes[51] ,encodedBytes[104] , 588 ) ) ;
	}
	
	
	public void reset() 
	{
		// Removes every entry, including flags. Afterwards each isPlay… returns false, and getters
		// fall back to their defaults or null.
		settings.clear();
	}
	
	
	public String saveToString()
	{
		// StringBuffer is synchronized, although it is only used locally here.
		StringBuffer str = new StringBuffer() ;
		
		// Enumeration order follows Hashtable bucket order, not insertion order. Two maps with
		// equal contents can serialize to differently ordered strings.
		Enumeration<?> n = settings.propertyNames();
		
		while ( n.hasMoreElements() )
		{
			// The cast holds because every entry is written through setProperty, whose key
			// parameter is a String.
			String key =  (String)n.nextElement();
			
			str.append( key );
			// loadFromString splits each record at its first '='. Reading the output back
			// therefore needs this separator to be that character.
			str.append( decodeString(encodedBytes[47] ,encodedBytes[35] , encodedBytes[397] ) ) ;
			str.append( settings.getProperty( key ) );
			// The record terminator is built with exactly the same call as the tokenizer
			// delimiters in loadFromString. A value containing any of those characters would be
			// cut into extra records on load.
			str.append( decodeString(106 ,encodedBytes[35] , encodedBytes[35] ) );
		}
		return str.toString();
	}
	
	public void loadFromString(String settings2) 
	{
		// Clearing first makes loading a full replacement: keys absent from the string disappear,
		// including flags.
		settings.clear();
		// StringTokenizer treats each character of the delimiter string as a delimiter and skips
		// empty tokens, so consecutive terminators produce no empty records.
		StringTokenizer str = new StringTokenizer( settings2 , decodeString(106 ,encodedBytes[35] , encodedBytes[35] ) ) ;
		
		while ( str.hasMoreTokens() )
		{
			String tokens = str.nextToken();
			
			// Only the first '=' splits, so values may contain '=' but keys may not. A token
			// without '=' gives index -1, and substring(0, -1) throws
			// StringIndexOutOfBoundsException, leaving the map cleared and holding only the
			// records before it.
			int index = tokens.indexOf('=');
			
			String key = tokens.substring(0, index );
			// The value is everything after the '=', and it may be empty. For example, "a=b=c"
			// stores key "a" with value "b=c".
			String value = tokens.substring( ( index + 1 ) , tokens.length() );
		
			settings.setProperty( key , value );
		}
	}
	
	// Rebuilds a string of retSize + 1 characters from the running deltas stored in encodedBytes.
	private static String decodeString(int key, int retSize, int initIndex) {
		byte[] data = encodedBytes;
		// Deltas are read from four entries past initIndex, one per remaining character. For
		// initIndex 0 and retSize 2, data[4] and data[5] are read. The indices initIndex+4 through
		// initIndex+3+retSize must lie inside the table, or ArrayIndexOutOfBoundsException is
		// thrown.
		int sumIdx = initIndex + 4;
		// The key only sets the first character code; each later code builds on the one before.
		// For example, key 16 gives a first code of 100.
		int currentKey = 116 - key;
		// A negative retSize throws NegativeArraySizeException. A retSize of 0 yields a single
		// character and reads no deltas.
		byte[] out = new byte[retSize + 1];
		int sumDst = retSize + 1 - 1;
		int currentIdx = 0;
		if (data == null) {
			currentKey = sumIdx + currentKey - 4;
			sumIdx++;
		}
		while (true) {
			// The cast keeps the low 8 bits. The running int may drift outside -128..127, but
			// since only those low bits are stored, the result is the same as arithmetic modulo
			// 256.
			out[currentIdx] = (byte) (currentKey);
			// The exit check comes after the store, so the last slot is filled before returning.
			// String(byte[], int hibyte) builds each char as (0 << 8) | (b & 0xff) with no
			// charset, so byte -1 becomes char 255.
			if (currentIdx == sumDst)
				return new String(out, 0);
			// Each next code is the table delta plus the previous code minus 4. Continuing the
			// example, a first code of 100 followed by deltas 9 and 2 gives 105 and then 103.
			currentKey = data[sumIdx] + currentKey - 4;
			sumIdx++;
			currentIdx++;
		}
	}
}
