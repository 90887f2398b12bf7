/*
 * Holds the shared key bit mask and the record-store helpers. Input code sets bits with
 * setKeyFromCode, and screens read and clear them with consumeKey. Each store holds one record,
 * read and written as record 1.
 */
import javax.microedition.rms.RecordStore;

class RmsUtil {
	/**
	 * Bits: 8 up, 16 down, 32 left, 64 right, plus 1 and 2 for key codes -6 and -7. A bit stays
	 * set until consumeKey clears it.
	 */
	public static int keyState;

	public static boolean consumeKey(int keyMask, boolean clearAfterRead) {
		boolean pressed = (keyState & keyMask) != 0;
		if (pressed && clearAfterRead) {
			keyState &= ~keyMask;
		}
		return pressed;
	}

	/**
	 * Digit keys 2, 4, 6 and 8 (codes 50 to 56) and the Canvas game actions UP, LEFT, RIGHT and
	 * DOWN set the same bits, so either source works. Both switches can add bits in one call.
	 */
	public static void setKeyFromCode(int keycode, int action) {
		switch (keycode) {
		case 50:
			keyState |= 8;
			break;
		case 52:
			keyState |= 32;
			break;
		default:
			break;
		case 54:
			keyState |= 64;
			break;
		case 56:
			keyState |= 16;
			break;
		case -7:
			keyState |= 2;
			break;
		case -6:
			keyState |= 1;
		}
		switch (action) {
		case 1:
			keyState |= 8;
			break;
		case 2:
			keyState |= 32;
			break;
		default:
			break;
		case 5:
			keyState |= 64;
			break;
		case 6:
			keyState |= 16;
		}
	}

	/**
	 * Opens without creating, so if the store does not exist yet, nothing is saved. Record 1 is
	 * always the single slot, and errors are ignored; an opened store is closed either way.
	 */
	public static void saveRecord(String name, byte[] data) {
		try {
			RecordStore rms = RecordStore.openRecordStore(name, false);
			try {
				if (rms.getNumRecords() == 0) {
					rms.addRecord(data, 0, data.length);
				} else {
					rms.setRecord(1, data, 0, data.length);
				}
			} finally {
				rms.closeRecordStore();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Opens with creation, so loading a missing store creates it empty and returns null; after
	 * that, saveRecord can write to it.
	 */
	public static byte[] loadRecord(String name) {
		byte[] data = null;
		try {
			RecordStore rms = RecordStore.openRecordStore(name, true);
			if (rms.getNumRecords() == 0) {
				rms.closeRecordStore();
				return null;
			}
			try {
				data = rms.getRecord(1);
			} finally {
				rms.closeRecordStore();
			}
		} catch (Exception e) {
			return null;
		}
		return data;
	}
}
