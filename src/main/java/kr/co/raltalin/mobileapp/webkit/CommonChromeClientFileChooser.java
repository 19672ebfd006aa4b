/*
 * Opens a system content picker for a WebView file-upload request and delivers the chosen file's
 * Uri to the page's ValueCallback. uploadFile starts the picker from the Fragment if one was
 * given, otherwise from the Context cast to Activity, and stores the callback. The host must pass
 * its activity-result arguments to onResult, which answers the stored callback once and clears it.
 * finish drops all references.
 */
package kr.co.raltalin.mobileapp.webkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.webkit.ValueCallback;

public class CommonChromeClientFileChooser {

    //########################################
    // Defined
    //########################################
    private static final int FILECHOOSER_RESULT_CODE = 128;

    //########################################
    // Variable
    //########################################
    // Base
    Context mContext = null;
    Fragment mFragment = null;
    /**
     * The pending upload callback, set by uploadFile and cleared once answered.
     */
    ValueCallback mUploadMsg = null;


    //########################################
    // Constructor
    //########################################
    //========================================
    public CommonChromeClientFileChooser(Context context){
        this.mContext = context;
    }

    public CommonChromeClientFileChooser(Fragment fragment){
        mFragment = fragment;
    }



    //########################################
    // User Method
    //########################################
    //========================================
    public void finish(){
        mContext = null;
        mFragment = null;
        mUploadMsg = null;
    }

    //========================================
    public void onResult(int requestCode, int resultCode, Intent data){
        if (requestCode == FILECHOOSER_RESULT_CODE) {
            // With no pending callback, such as after finish or a repeated result, the result is
            // ignored.
            if (null == mUploadMsg) {
                return;
            }
            // A cancelled or empty pick gives null. Otherwise the chosen content Uri goes to the
            // page.
            Uri result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();
            mUploadMsg.onReceiveValue(result);
            // Clearing the callback ensures it is answered at most once.
            mUploadMsg = null;
        }
    }

    //========================================
    public void uploadFile(ValueCallback _uploadMsg){

        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");
        // The Fragment is preferred, so its onActivityResult receives the result. The Context is
        // used only when no Fragment is set.
        if(mFragment != null) {
            mFragment.startActivityForResult(
                    Intent.createChooser(i, "Select File"),
                    FILECHOOSER_RESULT_CODE);
        }
        else if(mContext != null){
            ((Activity)mContext).startActivityForResult(
                    Intent.createChooser(i, "Select File"),
                    FILECHOOSER_RESULT_CODE);
        }
        // The callback is stored even when neither Fragment nor Context is set. In that case no
        // picker opens and it waits unanswered.
        mUploadMsg = _uploadMsg;

    }

    //========================================
    public void uploadFile(ValueCallback _uploadMsg, String _type){

        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        // The accept type is the intent MIME type; a page input with none accepts any file.
        i.setType(_type == null || _type.length() == 0 ? "*/*" : _type);
        if(mFragment != null) {
            mFragment.startActivityForResult(
                    Intent.createChooser(i, "Select File"),
                    FILECHOOSER_RESULT_CODE);
        }
        else if(mContext != null){
            ((Activity)mContext).startActivityForResult(
                    Intent.createChooser(i, "Select File"),
                    FILECHOOSER_RESULT_CODE);
        }
        mUploadMsg = _uploadMsg;

    }



    //########################################
    // Interface FileChooserListener
    //########################################
    public interface FileChooserListener{
        /**
         * Implemented by the host and called by CommonChromeClient's openFileChooser overloads.
         */
        void uploadFile(ValueCallback _uploadMsg);
        void uploadFile(ValueCallback _uploadMsg, String _type);
    };
}
