/*
 * Relays native-side events to the activity's handler as Android Messages, packing ints, a byte
 * array or a string; any exception, including a null activity or handler, is silently dropped.
 */
package com.evvolia.parkingking2;

import android.os.Message;

public class NetworkJNI {
	
	public static void doJniMessage(int what, int arg1, int arg2, int arg3){
		try{

        // arg3 is autoboxed and travels in msg.obj as an Integer, beside arg1 and arg2.
        Message msg = Message.obtain(AppActivity.mAct.mHandler, what, arg1, arg2, arg3);
        AppActivity.mAct.mHandler.sendMessage(msg);
		}catch (Exception e) {
		}
	}
	
	public static void doJniMessage(int what, byte[] arg1){

		try{
        // The byte array travels in msg.obj.
        Message msg = Message.obtain(AppActivity.mAct.mHandler, what, arg1);
        AppActivity.mAct.mHandler.sendMessage(msg);
		}catch (Exception e) {
		}
		
	}

	public static void doJniMessage(int what, String arg1){
		try{
        Message msg = Message.obtain(AppActivity.mAct.mHandler, what, arg1);
        AppActivity.mAct.mHandler.sendMessage(msg);

		}catch (Exception e) {
		}

	}
}
