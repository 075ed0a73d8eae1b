/*
 * Holds a fixed-capacity friend list as parallel arrays, storing each text field as EUC-KR bytes
 * and decoding it back to a string on read. Entries are appended in order through inputData, and
 * the copying constructor builds a larger list that holds the earlier entries.
 */
package com.daldavel.sns;

public class SnsFriendInfo {

	private long[] 				 ids;
	private byte[][] names;
	private byte[][] pictures;
	private byte[][] genders;
	private String encodingName = "EUC-KR";
	private int count;

	public SnsFriendInfo(int size) {
		ids 			= new long[size];
		names		= new byte[size][];
		pictures	= new byte[size][];
		genders		= new byte[size][];

		count = 0;
	}

	public void inputData(long _id, String _name, String _picture, String _gender) {

		try {
			ids[count] 			= _id;
			names[count] 		= _name.getBytes(encodingName);
			pictures[count] 	= _picture.getBytes(encodingName);
			genders[count] 		= _gender.getBytes(encodingName);
		} catch (Exception e) {
			e.printStackTrace();
		}

		count++;
	}

	public SnsFriendInfo(SnsFriendInfo prevData, int size) {

		// The new capacity is the requested size plus the entries already held, so 5 held and size
		// 10 gives room for 15; the copied byte arrays are shared with prevData by reference, not
		// duplicated.
		size = size + prevData.count;
		ids 		= new long[size];
		names		= new byte[size][];
		pictures	= new byte[size][];
		genders		= new byte[size][];

		for(int i=0; i<prevData.count; i++) {
			ids[i] 			= prevData.ids[i];
			names[i] 		= prevData.names[i];
			pictures[i] 	= prevData.pictures[i];
			genders[i] 		= prevData.genders[i];
		}
		count = prevData.count;

	}

	public int getTotalFriend() {
		return count;
	}

	public String AnsiToUTF(byte[] str) {
		String convertStr = null;

		try {
			convertStr = new String( str, "EUC-KR");
			convertStr = new String(convertStr.getBytes(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertStr;
	}

	public long getId(int i) { return ids[i]; }
	public String getName(int i) { return AnsiToUTF(names[i]); }
	public String getPicture(int i) { return AnsiToUTF(pictures[i]); }
	public String getGender(int i) { return AnsiToUTF(genders[i]); }
}
