/*
 * Base Activity that screens extend to open other screens, run work on the main thread by message
 * id, show toasts and dialogs, and clear cached files. Each dialog button turns its click into an
 * integer id passed through sendMessage to m_Handler, which hands it to onHandleMessage.
 * Subclasses override onHandleMessage to act on their own ids, so a popup and the code that reacts
 * to it share only that id. trimCache picks a folder and relies on deleteDir to empty it
 * recursively.
 */
package kr.co.raltalin.mobileapp.pages;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.google.analytics.tracking.android.GoogleAnalytics;

import java.io.File;

import kr.co.raltalin.library.common.trace.LOG;
import kr.co.raltalin.library.common.utility.OS;
import kr.co.raltalin.mobileapp.R;
import kr.co.raltalin.mobileapp.listeners.IPopupShower;

public class Page extends Activity implements IPopupShower
{
	/**
	 * Animation selectors taken by show and showForResult; ANIM_NONE is -1 so it stays apart from
	 * the zero-based styles.
	 */
	public final int				ANIM_NONE					= -1;
	public final int				ANIM_ZOOM					= 0;
	public final int				ANIM_FADE					= 1;
	public final int				ANIM_HYPER					= 2;
	public final int				ANIM_UPDOWN				= 3;
	public final int				ANIM_LEFTRIGHT			= 4;

	/**
	 * Request codes for showForResult come back as requestCode in onActivityResult, so each must
	 * be distinct; 40000 sits in a separate range from the 3000x request codes.
	 */
	public static final int		REQUSET_ACTIVITY_NO_RELOAD_WEBVIEW = 30000;
	public static final int		REQUEST_ACTIVITY_NOTICE = 30001;
	public static final int		RESPONSE_ACTIVITY_NOTICE = 40000;
	
	/**
	 * Message ids for onHandleMessage. ID_NONE is what a dialog sends for a button that should do
	 * nothing, since the base switch has no case for 0. Subclass ids must avoid 1001 or they
	 * trigger the exit path.
	 */
	final protected int			ID_NONE					= 0;
	final protected int			ID_EXIT_CONFIRM		= 1001;

	protected GoogleAnalytics	m_tracker					= null;
	
	protected boolean m_isTablet = false;
	protected int m_ScreenWidth = 0;
	protected int m_ScreenHeight = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// getClass() is the runtime subclass, so the log names the actual screen rather than Page.
		LOG.debug("onCreate name="+getClass().getName());
	}

	public void show(Class<?> page, Bundle extras)
	{
		show(page, extras, ANIM_UPDOWN);
	}

	public void show(Class<?> page, Bundle extras, int anim)
	{
		// Extras are copied into the intent only when given; a null bundle starts the page with
		// none.
		Intent i = new Intent(this, page);
		if (extras != null) i.putExtras(extras);
		startActivity(i);
	}
	
	public void showForResult(Class<?> page, Bundle extras, int request)
	{
		showForResult(page, extras, request, ANIM_ZOOM);
	}

	protected void showForResult(Class<?> page, Bundle extras, int request, int anim)
	{
		Intent i = new Intent(this, page);
		if (extras != null) i.putExtras(extras);
		else LOG.debug("extra is null");
		// The result returns to this Activity's onActivityResult with request as its requestCode.
		startActivityForResult(i, request);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	protected void sendMessage(int nMessage)
	{
		// obtainMessage takes a pooled Message with what set to the id; it is queued and handled
		// later on the Handler's thread, never inside this call.
		Message msg = m_Handler.obtainMessage(nMessage);
		m_Handler.sendMessage(msg);
	}

	protected void sendMessage(int nMessage, int nDelay)
	{
		Message msg = m_Handler.obtainMessage(nMessage);
		// nDelay is in milliseconds: sendMessage(ID_EXIT_CONFIRM, 500) closes the screen about
		// half a second later.
		m_Handler.sendMessageDelayed(msg, nDelay);
	}

	protected void sendMessage(int nMessage, Object obj)
	{
		Message msg = m_Handler.obtainMessage(nMessage);
		// obj travels with the message so the handler can read it from _message.obj.
		msg.obj = obj;
		m_Handler.sendMessage(msg);
	}

	protected void sendMessage(Message msg)
	{
		// For callers that build the Message themselves, such as ones that set arg1 or arg2.
		m_Handler.sendMessage(msg);
	}

	/**
	 * Subclasses override this for their own ids and should pass unmatched ids to super so the
	 * exit confirmation still works; ids with no case here, such as ID_NONE, are ignored.
	 */
	@SuppressWarnings( "deprecation" )
	protected void onHandleMessage(Message _message)
	{
		LOG.info("handlingMessage _message.what=" + _message.what);

		int mode = _message.what;
		switch (mode) {
			case ID_EXIT_CONFIRM: {
				// moveTaskToBack sends the whole task to the background before finish closes this
				// Activity, so the user leaves the app instead of landing on the previous screen
				// of the task.
				moveTaskToBack(true);
				finish();
				break;
			}
		}
	}

	/**
	 * Built with the no-argument constructor while the Activity is constructed on the main thread,
	 * so it uses the main Looper and every id is handled on the UI thread; as a field initializer
	 * it exists before onCreate runs.
	 */
	protected final Handler m_Handler = new Handler()
	{
		@Override
		public void handleMessage(Message _message)
		{
			Page.this.onHandleMessage(_message);
		}
	};
	
	
	/**
	 * Any exception, including one from deleteDir, is swallowed, so callers get no sign of
	 * failure.
	 */
	public void trimCache() {
	      try {
	         File dir = this.getCacheDir();
	         LOG.debug("# dir="+dir.getAbsolutePath());
	         
	         
	         if(OS.getApiLevel()>=19) {
	        	// from API 19 the WebView data directory is cleared instead of the cache directory
	        	dir = new File("/data/data/"+ getPackageName() +"/app_webview");
	        	deleteDir(dir, dir);
	         } else {
	        	 LOG.info(">> trimCache() dir.isDirectory()="+dir.isDirectory());
		         if (dir != null && dir.isDirectory()) {
		            deleteDir(dir, dir);
		         }
	         }

	      } catch (Exception e) {}
	   }

	   /**
	    * Deletes files under dir recursively and returns whether every deletion succeeded. File
	    * results are AND-ed into result, so one failed file makes the answer false while the loop
	    * continues; a failed subdirectory returns false at once and skips the remaining siblings.
	    * Example: a.txt deletes, then sub/b.txt fails, so the recursive call returns false and so
	    * does this one.
	    */
	   public boolean deleteDir(File cacheDir, File dir)
	   {
	     boolean result = true;
	     LOG.info(">> deleteDir() dir="+dir.getAbsolutePath());

	     // Logged only; nothing else reads cacheDir.
	     long cacheSize = cacheDir.length();
	     LOG.debug("# cacheSize="+cacheSize);
	     
	     
	      if (dir != null && dir.isDirectory())
	      {
	         String[] children = dir.list();
	         LOG.debug("# dir lengh="+children.length);
	         for (int i = 0; i < children.length; i++)
	         {
	        	 LOG.debug("# children[i]="+children[i]);
	            // The child path is rebuilt from the parent's absolute path plus the name returned
	            // by list().
	            File f = new File(dir.getAbsolutePath()+"/"+children[i]);
	            
	            if(f.isFile()) {
	            	LOG.debug("delete file name="+children[i]);
	            	result &= f.delete();
	            } else if(f.isDirectory()) {
	            	// Recursion empties the subdirectory; the subdirectory entry itself is left in
	            	// place.
	            	boolean success = deleteDir(cacheDir, f);
	            	if (!success) {
		            	LOG.debug("delete fail="+dir.getName());
		            	return false;
		            } else {
		            	LOG.debug("delete directory name="+f.getName());
		            }
	            }
	         }
	      }

	      // success
	      return result;
	   }

	protected void createToast(final String strText)
	{
		// runOnUiThread lets background threads call this; on the UI thread the toast shows
		// immediately, otherwise it is posted.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				final Toast toast = Toast.makeText(Page.this, strText, Toast.LENGTH_SHORT);
				toast.show();
			}
		});
	}

	protected void createToast(final String strText, final int nGravity, final int nXOffset, final int nYOffset)
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				final Toast toast = Toast.makeText(Page.this, strText, Toast.LENGTH_SHORT);
				// Offsets are pixels from the gravity edge: Gravity.TOP with offsets 0 and 100
				// places the toast 100 px below the top.
				toast.setGravity(nGravity, nXOffset, nYOffset);
				toast.show();
			}
		});
	}
	
	protected void showExitPopup() {
		// OK sends ID_EXIT_CONFIRM, which onHandleMessage turns into leaving the app; Cancel sends
		// ID_NONE, which the base class ignores.
		showSimpleConfirmPopup(this, R.string.str_confirm_title, R.string.str_exit_message, ID_EXIT_CONFIRM, ID_NONE, true);
	}
	
	/**
	 * One OK button that sends returnID. With cancelable true, the back key closes the dialog
	 * without any message, so code waiting for returnID gets nothing in that case.
	 */
	public void showSimplePopup(Context context, String title, String message, final int returnID, final boolean cancelable)
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle(title);
		alert.setMessage(message);

		alert.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int whichButton)
			{
				dialog.dismiss();
				// Dismissing first is fine because sendMessage only queues; the id is handled
				// after this click callback returns.
				sendMessage(returnID);
			}
		});

		alert.setCancelable(cancelable);
		alert.show();
	}

	public void showSimplePopup(Context context, int titleId, int messageId, final int returnID, final boolean cancelable)
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle(titleId);
		alert.setMessage(messageId);

		alert.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int whichButton)
			{
				dialog.dismiss();
				sendMessage(returnID);
			}
		});

		alert.setCancelable(cancelable);
		alert.show();
	}

	/**
	 * OK posts idOK and Cancel posts idCancel; those ids are the only link to the code in
	 * onHandleMessage that reacts.
	 */
	public void showSimpleConfirmPopup(Context context, String titleString, String messageString, final int idOK, final int idCancel, final boolean cancelable)
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle(titleString);
		alert.setMessage(messageString);

		alert.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int whichButton)
			{
				dialog.dismiss();
				sendMessage(idOK);
			}
		});

		alert.setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int whichButton)
			{
				// Sending before dismiss has the same effect as the OK order, since the message
				// runs only after both calls return.
				sendMessage(idCancel);
				dialog.dismiss();
			}
		});

		alert.setCancelable(cancelable);
		alert.show();
	}

	/**
	 * Takes string resource ids for title and message instead of text.
	 */
	public void showSimpleConfirmPopup(Context context, int titleId, int messageId, final int idOK, final int idCancel, final boolean cancelable)
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle(titleId);
		alert.setMessage(messageId);

		alert.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int whichButton)
			{
				dialog.dismiss();
				sendMessage(idOK);
			}
		});

		alert.setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int whichButton)
			{
				sendMessage(idCancel);
				dialog.dismiss();
			}
		});

		alert.setCancelable(cancelable);
		alert.show();
	}
	
	/**
	 * idOKString and idCancelString are string resource ids for the button labels, so callers
	 * relabel buttons while keeping the same message path.
	 */
	public void showConfirmPopup(Context context, String titleString, String messageString, final int idOK, final int idCancel, int idOKString, int idCancelString, final boolean cancelable)
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle(titleString);
		alert.setMessage(messageString);

		alert.setPositiveButton(idOKString, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int whichButton)
			{
				dialog.dismiss();
				sendMessage(idOK);
			}
		});

		alert.setNegativeButton(idCancelString, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int whichButton)
			{
				sendMessage(idCancel);
				dialog.dismiss();
			}
		});

		alert.setCancelable(cancelable);
		alert.show();
	}


	public void showConfirmPopup(Context context, int titleId, int messageId, final int idOK, final int idCancel, int idOKString, int idCancelString, final boolean cancelable)
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle(titleId);
		alert.setMessage(messageId);

		alert.setPositiveButton(idOKString, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int whichButton)
			{
				dialog.dismiss();
				sendMessage(idOK);
			}
		});

		alert.setNegativeButton(idCancelString, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int whichButton)
			{
				sendMessage(idCancel);
				dialog.dismiss();
			}
		});

		alert.setCancelable(cancelable);
		alert.show();
	}

	public void showRetryPopup(Context context, String titleString, String messageString, final int _idOK, final int _idCancel, final boolean cancelable)
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle(titleString);
		alert.setMessage(messageString);

		// The positive button carries the retry label but still just sends _idOK; what retrying
		// means is left to onHandleMessage.
		alert.setPositiveButton(R.string.popup_btn_retry, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int whichButton)
			{
				dialog.dismiss();
				sendMessage(_idOK);
			}
		});

		alert.setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int whichButton)
			{
				sendMessage(_idCancel);
				dialog.dismiss();
			}
		});

		alert.setCancelable(cancelable);
		alert.show();
	}

	public void showRetryPopup(Context context, int titleId, int messageId, final int _idOK, final int _idCancel, final boolean cancelable)
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle(titleId);
		alert.setMessage(messageId);

		alert.setPositiveButton(R.string.popup_btn_retry, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int whichButton)
			{
				dialog.dismiss();
				sendMessage(_idOK);
			}
		});

		alert.setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int whichButton)
			{
				sendMessage(_idCancel);
				dialog.dismiss();
			}
		});

		alert.setCancelable(cancelable);
		alert.show();
	}

	/**
	 * Single-button dialog whose label comes from the resource id idOKString.
	 */
	public void showPopup(Context context, String title, String message, final int returnID, int idOKString, final boolean cancelable)
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle(title);
		alert.setMessage(message);

		alert.setPositiveButton(idOKString, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int whichButton)
			{
				dialog.dismiss();
				sendMessage(returnID);
			}
		});

		alert.setCancelable(cancelable);
		alert.show();
	}

	public void showPopup(Context context, int titleId, int messageId, final int returnID, int idOKString, final boolean cancelable)
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle(titleId);
		alert.setMessage(messageId);

		// Same message path as showSimplePopup, with a caller-chosen label for the one button.
		alert.setPositiveButton(idOKString, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int whichButton)
			{
				dialog.dismiss();
				sendMessage(returnID);
			}
		});

		alert.setCancelable(cancelable);
		alert.show();
	}

}
