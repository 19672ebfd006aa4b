package kr.co.raltalin.mobileapp.pages;

import android.os.Message;

/**
 * Holds the opener's Message for the page that hosts a new window. The page takes it once:
 * getmMessage hands it on and clears it.
 */
public class DataManager {

	private static final DataManager m_Instance = new DataManager();

	private Message mMessage = null;

	public static DataManager getInstance() {
		return m_Instance;
	}

	public synchronized Message getmMessage() {
		Message message = mMessage;
		mMessage = null;
		return message;
	}

	public synchronized void setmMessage(Message message) {
		mMessage = message;
	}
}
