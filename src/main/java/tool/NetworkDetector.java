/*
 * Checks whether the device has a connected active network, and lets callers get a callback
 * whenever the system broadcasts a connectivity change. IsConnect queries ConnectivityManager once
 * per call. StateListener registers a BroadcastReceiver in Open, passes each broadcast to the
 * listener given through SetOnStateChangeListener, and unregisters it in Close. Open_Flag makes
 * Open and Close alternate.
 */
package tool;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class NetworkDetector {
	
	/**
	 * Static, so each constructor call replaces the value shared by all instances; IsConnect never
	 * reads it.
	 */
	static Context context;
	
	public NetworkDetector(Context pContext){
		context = pContext;
	}
	
	//判断网络是否连接  
	public static boolean IsConnect(Context pContext){
		try{
			ConnectivityManager cm = (ConnectivityManager)pContext.getSystemService(Context.CONNECTIVITY_SERVICE);
	        if (cm != null)
	        {
	            NetworkInfo info = cm.getActiveNetworkInfo();
	            if (info != null && info.isConnected())
	            {
	                if (info.getState() == NetworkInfo.State.CONNECTED)
	                {
	                	System.out.println("当前网络已经连接 " + "info.getState() = " + info.getState());
	                    return true;
	                }
	            }
	        }
	    }catch (Exception e){
	        Log.v("error", e.toString());
	    }
		System.out.println("当前网络未连接 ");
	    return false;
	}
	
	public static class StateListener{
		Context context;
		BroadcastReceiver StateReceiver;
		OnStateChangeListener StateChangeListener;
		/**
		 * True between a successful Open and the next Close, so the receiver is never registered
		 * twice or unregistered while unregistered.
		 */
		boolean Open_Flag = false;
		
		public StateListener(Context pContext) {
			context = pContext;
		}
		
		
		public interface OnStateChangeListener {
			void OnStateChange();
		}
		
		public boolean Open(){
			// A second Open while open returns false without registering another receiver.
			if(Open_Flag||context==null){return false;}
			System.out.println("StateListener Open" + " Open_Flag = " + Open_Flag);
			StateReceiver = new BroadcastReceiver() {
				@Override  
				public void onReceive(Context context, Intent intent) {  
					StateReceiverMain(context,intent);
				}  
			};
			
			IntentFilter StateReceiverFilter = new IntentFilter();  
			StateReceiverFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");  
			context.registerReceiver(StateReceiver, StateReceiverFilter); 
			
			Open_Flag = true;
			return true;
		}
		
		
		public boolean Close(){
			if(!Open_Flag||context==null){return false;}
			
			System.out.println("StateListener Close" + " Open_Flag = " + Open_Flag);
			
			context.unregisterReceiver(StateReceiver); 
			
			Open_Flag = false;
			return true;
		}
		
		/**
		 * The intent is not inspected, so a listener that needs the current state must call
		 * IsConnect itself; with no listener set the broadcast is dropped.
		 */
		void StateReceiverMain(Context context, Intent intent){
			if(StateChangeListener!=null){
				StateChangeListener.OnStateChange();
			}
		}
		
		
		
		/**
		 * May be set before or after Open; whichever listener is set last gets the next broadcast.
		 */
		public void SetOnStateChangeListener(OnStateChangeListener pOnStateChangeListener) {
			StateChangeListener = pOnStateChangeListener;
		}

	}

}
