/*
 * Static helpers that keep a per-device runtime model of apps and their components. They write it
 * to a local store through a lazily built DataProcessor and, when RUNTIME_MODEL_ON_WEBDB is set,
 * to a Firebase tree and a REST service. The local-database methods each call setDataProcessor
 * first, so callers need no setup step, and package and class names are escaped by
 * processFirebasePath before they become Firebase keys. adaptArch reads a rules file and turns its
 * lines into intent policies and service restriction rules. Counters for running navigation and
 * location components are also kept here.
 */
package edu.uci.seal.adaptdroid;

import android.content.ComponentName;
import android.content.Context;
import android.edu.uci.seal.security.IntentPolicy;
import android.edu.uci.seal.security.PolicyKey;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;

import edu.uci.seal.adaptdroid.database.DataProcessor;
import edu.uci.seal.adaptdroid.model.PackageModel;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class Utils
{
	public static boolean disable_adaptdroid = false;	
	public static final String ADTAG = "AD";
	
	public static String FIREBASE_URL = "https://runtime-model.example/model/";
	public static final String REST_WS_URL =  "http://localhost:8080/SelfAdaptiveWeb/webresources/as/";
	public static String PACKAGE_NAME = "edu.uci.seal.adaptdroid";
	/**
	 * Built once by setFirebaseRef at FIREBASE_URL plus the device id; stays null while
	 * RUNTIME_MODEL_ON_WEBDB is false.
	 */
	private static Firebase myFirebaseRef;
	/**
	 * Shared by every local-database method below; created on the first setDataProcessor call and
	 * reused after that.
	 */
	private static DataProcessor dataProcessor;
	
	/**
	 * Gates the Firebase and REST writes: while false, setFirebaseRef, updateComponentWS,
	 * updateDeviceBatteryStatus and updateComponent do nothing.
	 */
	public static boolean RUNTIME_MODEL_ON_WEBDB = false;
	private static final String TAG = "AD.Utils";
	public static final String COMP_STATE = "component_state";
	public static final String PAUSE_STATE = "paused";
	public static final String STOP_STATE = "stopped";
	public static final String UNBINDED_STATE = "unbinded";
	public static final String RUNNING_STATE = "running";
	public static final String RECEIVER_TYPE = "receiver";
	public static final String PROVIDER_TYPE = "ContentProvider";
	public static final String SERVICE_TYPE = "service";
	public static final String ACTIVITY_TYPE = "activity";

	public static final class ArchitecturalModes
	{
		public static final String RUNNING = RUNNING_STATE;
	}
	/**
	 * Changed only by the signed deltas passed to the two update methods below.
	 */
	private static int numberOfRunningNavComps = 0;
	private static int numberOfRunningLocComps = 0;

	public static final String RUNTIME_MODEL_ON_WEB_KEY = "RuntimeModelOnWeb";
	public static String ADPreferences = "AdaptDroidPreferences";
	public static String FIREBASE_URL_KEY = "firebaseUrl";
	
	public static boolean CHECK_DSM = true;
	
	public static final String COMP_NAME = "component_name";
	public static final String COMP_PACKAGE = "component_package";
	
	public static final String EvalCompTime = "EvalCompTime";
	public static final String EvalPkgTime = "EvalPkgTime";
	
	public static final String ACTION_UPDATE_LOCATION_MODE = "edu.uci.seal.ACTION_UPDATE_LOCATION_MODE";

	/**
	 * Persistence has to be set on the default config before any Firebase reference exists, so it
	 * is enabled before the reference is built; keepSynced then keeps this device's subtree cached
	 * locally.
	 */
	public static void setFirebaseRef(Context mContext)
	{
		if (RUNTIME_MODEL_ON_WEBDB && myFirebaseRef == null)
		{
			if (!Firebase.getDefaultConfig().isPersistenceEnabled()) {
				Firebase.getDefaultConfig().setPersistenceEnabled(true);
			}
			
			Firebase.setAndroidContext(mContext);
			myFirebaseRef = new Firebase(FIREBASE_URL + AdaptDroidApplication.DEVICE_ID);
			myFirebaseRef.keepSynced(true);
		}
	}
	
	public static void setDataProcessor(Context mContext)
	{
		if (dataProcessor == null)
		{
			dataProcessor = new DataProcessor(mContext);
		}
	}
	
	/**
	 * Can still return null, because setFirebaseRef builds nothing while RUNTIME_MODEL_ON_WEBDB is
	 * false.
	 */
	public static Firebase getFirebaseRef(Context mContext)
	{
		if (myFirebaseRef == null)
		{
			setFirebaseRef(mContext);
		}
		return myFirebaseRef;
	}
	
	/**
	 * Firebase keys may not contain '.', '$' or '#', so these are replaced by one, two and three
	 * underscores; for example com.ex$A#b becomes com_ex$A#b, then com_ex__A#b, then
	 * com_ex__A___b.
	 */
	public static String processFirebasePath(String inputPath)
	{
		String res = inputPath;
		res = res.replace(".", "_");
		res = res.replace("$", "__");
		res = res.replace("#", "___");
		return res;
	}
	
	/**
	 * Java-serializes the model into the app's private file area under filename, replacing any
	 * earlier file of that name; a null model writes nothing and any failure is only logged.
	 */
	public static void storeObjectLocalStorage(Context mContext, String filename, PackageModel obj) {
		try{
			if (obj != null)
			{
				FileOutputStream fos = mContext.openFileOutput(filename, Context.MODE_PRIVATE);
				ObjectOutputStream out = new ObjectOutputStream(fos);
				out.writeObject(obj);
				out.close();
			}
		}catch(Exception e)
		{
			Log.i(TAG, "storeObjectLocalStorage("+filename+"):"+e.getMessage());
		}
	}
	
	/**
	 * Builds a GET URL for the REST service and runs it on a background AsyncTask, returning at
	 * once without waiting for or reading any reply.
	 */
	public static void updateComponentWS(Context mContext, ComponentName comp, String mode) 
	{
		if(Utils.RUNTIME_MODEL_ON_WEBDB){
			
			String componentPackage = comp.getPackageName();
			String componentName = comp.getClassName();
			  
			String url = Utils.REST_WS_URL + AdaptDroidApplication.DEVICE_ID + "/updateComponent?pkg=" + componentPackage + "&component=" + componentName + "&mode=" + mode;
			callWS call = new callWS();
			call.execute(url);
			
		}
	}
	
	public static void updateDeviceBatteryStatus(Context mContext, String status)
	{
		
		if(Utils.RUNTIME_MODEL_ON_WEBDB){
			String url = REST_WS_URL + AdaptDroidApplication.DEVICE_ID + "/updateBattery?batteryStatus=" + status;
			callWS call = new callWS();
			call.execute(url);
		}
	}
	 
	/**
	 * Opens a GET to params[0] off the main thread, closes the response stream without reading the
	 * body, and always returns null; errors, including HTTP error codes that make getInputStream
	 * throw, are only logged.
	 */
	public static class callWS extends AsyncTask<String,Void,String> { 
		@Override
		protected String doInBackground(String... params) {
			try { 
				URL url = new URL(params[0]);
				Log.i(TAG, "RESFful WS " + url);
				HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();
				urlConnection.setRequestMethod("GET");
				
				 urlConnection.connect();
				 urlConnection.getInputStream().close();
				 Log.i(TAG, "get input stream ");
				 urlConnection.disconnect();
			} catch (Exception e) {
				Log.i(TAG, "RESTful WS " + params[0] + " failed: " + e);
			}

		return null; 

		}
	}
	
	public static String readIt(InputStream stream, int len) throws IOException, UnsupportedEncodingException {
		Reader reader = new InputStreamReader(stream, "UTF-8");        
		char[] buffer = new char[len];
		reader.read(buffer);
		return new String(buffer);
	}	
	
	public static void updateComponent(Context mContext, Firebase mFirebase, ComponentName comp, String mode, String type)
	{
		if(Utils.RUNTIME_MODEL_ON_WEBDB){
			
			// this app's own services are not recorded in the model
			if (Utils.PACKAGE_NAME.equals(comp.getPackageName()) && SERVICE_TYPE.equals(type))
			{
				return;
			}

			// Escaped names give the path device/pkg/components/class; name and type are written
			// only when that node does not exist yet, while mode is written on every call.
			String compPkg = Utils.processFirebasePath(comp.getPackageName());
			String compClass = Utils.processFirebasePath(comp.getClassName());
			final Firebase componentRef = mFirebase.child(compPkg).child("components").child(compClass);
			componentRef.addListenerForSingleValueEvent(new ValueEventListener() 
			{
				@Override
				public void onDataChange(DataSnapshot compSnapshot) 
				{
					if (!compSnapshot.exists())
					{
						componentRef.child("name").setValue(comp.getClassName());
						componentRef.child("type").setValue(type);
					}
					componentRef.child("mode").setValue(mode);
				}
				
				// A cancelled read writes nothing, so the stored mode stays as it was.
				@Override
				public void onCancelled(FirebaseError firebaseError) 
				{
				}
			});
		}
	}	
	
	/**
	 * Each local-database wrapper from here on first makes sure the shared DataProcessor exists.
	 */
	public static boolean appExists(Context context, String packageName)
	{
		setDataProcessor(context);
		return dataProcessor.appExists(packageName);
	}
	
	/**
	 * The app row is inserted before its components, both keyed by the model's package name.
	 */
	public static void insertAppModel(Context mContext, PackageModel archi) 
	{
		setDataProcessor(mContext);
		dataProcessor.insertApp(archi.getPackageName(), archi.getName(), archi.getMode(), archi.getCategory());
		dataProcessor.insertComponents(archi.getPackageName(), archi.getComponents());
	}
	
	public static void deleteApp(Context context, String pkg)
	{
		setDataProcessor(context);
		dataProcessor.deleteApp(pkg);
	}
	
	public static void updateComponentDB(Context mContext, ComponentName comp, String mode) 
	{
		setDataProcessor(mContext);
		dataProcessor.updateComponent(mode, comp.getPackageName(), comp.getClassName());
	}

	public static void insertPolicy(Context mContext, IntentPolicy policy) 
	{
		setDataProcessor(mContext);
		dataProcessor.insertPolicy(policy);
	}

	public static void deletePolicy(Context mContext, String policyId) 
	{
		// Only a non-null empty id returns early; a null id is passed on to the DataProcessor, as
		// adaptArch does.
		if (policyId != null && policyId.length() <= 0)
		{
			return;
		}
		setDataProcessor(mContext);
		dataProcessor.deletePolicy(policyId);
	}
	
	public static long insertRestrictingServiceRule(Context mContext, String senderComp, String serviceComp) 
	{
		// Returns 0 without touching the database when either name is null or empty; otherwise
		// returns what insertRestrictingService returns.
		if (senderComp == null || serviceComp == null ||senderComp.length() <= 0 || serviceComp.length() <= 0)
		{
			return 0;
		}
		setDataProcessor(mContext);
		return dataProcessor.insertRestrictingService(senderComp, serviceComp);
	}
	
	public static int deleteRestrictingServiceRule(Context mContext, String senderComp, String serviceComp) 
	{
		// No argument check here, so the null names adaptArch passes reach the DataProcessor
		// unchanged.
		setDataProcessor(mContext);
		return dataProcessor.deleteRestrictingService(senderComp, serviceComp);
	}
	
	/**
	 * Blocks up to 10 seconds on the latch. The flag starts true, so a timeout, an interrupt or a
	 * cancelled read all report that the model exists; only a snapshot showing the package node
	 * missing gives false.
	 */
	public static boolean appModelExists(Firebase mFirebase, ComponentName comp)
	{
		String compPkg = Utils.processFirebasePath(comp.getPackageName());
		final boolean[] model_exists = {true};
		// the answer comes on the main looper, so callers call this from a worker thread
		final CountDownLatch answered = new CountDownLatch(1);
		mFirebase.child(compPkg).addListenerForSingleValueEvent(new ValueEventListener() 
		{
			@Override
			public void onDataChange(DataSnapshot compSnapshot) 
			{
				if (!compSnapshot.exists())
				{
					model_exists[0] = false;
					Log.i(TAG, "model is not exists for package:" + compSnapshot.toString());
				}
				answered.countDown();
			}
			
			@Override
			public void onCancelled(FirebaseError firebaseError) 
			{
				answered.countDown();
			}
		});
		
		try {
			answered.await(10, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			// Restores the interrupt flag so the caller can still see the interruption.
			Thread.currentThread().interrupt();
		}
		return model_exists[0];
	}
	
	public static boolean isNavigationComp(String pkg, String comp)
	{
		return false;
	}
	
	public static int getNumberOfRunningNavComps()
	{
		return numberOfRunningNavComps;
	}

	/**
	 * Adds the signed delta and returns the new total; for example, a total of 2 followed by -1
	 * gives 1.
	 */
	public static int updateNumberOfRunningNavComp(int i)
	{
		numberOfRunningNavComps = numberOfRunningNavComps + i;
		return numberOfRunningNavComps;
	}

	public static boolean isLocComp(String pkg, String comp)
	{
		return false;
	}
	
	public static int getNumberOfRunningLocComps()
	{
		return numberOfRunningLocComps;
	}
	
	public static int updateNumberOfRunningLocComp(int i)
	{
		numberOfRunningLocComps = numberOfRunningLocComps + i;
		return numberOfRunningLocComps;
	}
	
    
    // trimmed value, or null when empty or the literal "null"
    private static String getValue(String val)
    {
    	String res = val;
    	// For example "  x " becomes "x", while " null " and "   " both become null.
    	if (res != null && !"null".equals(res.trim()) && !res.trim().isEmpty())
    	{
    		res = res.trim();
    	}else{
    		res = null;
    	}
    	return res;
    }
    
	/**
	 * First calls both delete methods with null arguments, then reads rules.txt from one of two
	 * paths, chosen by whether DEVICE_ID contains "00000000". Blank lines and lines starting with
	 * '#' are skipped.
	 */
	public static void adaptArch(Context context)
	{
        int count = 0;    
        try{
            deletePolicy(context, null);
            deleteRestrictingServiceRule(context, null, null);
            String filePath = "/storage/08F6-0D03/Download/rules.txt";
            if (!AdaptDroidApplication.DEVICE_ID.contains("00000000") )
            {
            	filePath = "/storage/emulated/0/Download/rules.txt";
            }
             
           Log.i(TAG,"rulesPath: " + filePath);
           File file = new File(filePath);
           if(file.exists()){
        	   try (BufferedReader br = new BufferedReader(new FileReader(file))) {
	        	   String line;
	        	   // two fields: service restriction rule; five fields: intent policy
	        	   while ((line = br.readLine()) != null) 
	        	   { 
	        		   if (line.trim().isEmpty() || line.startsWith("#"))
	        		   {
	        			   continue;
	        		   }                                              
	        		   Log.i(TAG, "Rules:" + line);
	        		   // Limit -1 keeps trailing empty fields, so "a,b,c,d," gives five fields
	        		   // with an empty action rather than four; lines with any other field count
	        		   // are ignored without error.
	        		   String[] arr = line.split(",", -1);
	        		   if (arr.length == 2)
	        		   {
	        			   count++;
	        			   // Two-field values go in untrimmed; an empty side makes
	        			   // insertRestrictingServiceRule return 0, yet count is still
	        			   // incremented.
	        			   insertRestrictingServiceRule(context, arr[0], arr[1]);
	        		   }else if (arr.length == 5)
	        		   {
	        			   // getValue turns empty or "null" fields into null, so ",null, pkg.b
	        			   // ,,VIEW" sets only the target package "pkg.b" and the action "VIEW".
	        			   String sendPkg = getValue(arr[0]);
	        			   String sendComp = getValue(arr[1]);
	        			   String recPkg = getValue(arr[2]);
	        			   String recComp = getValue(arr[3]);
	        			   String actionVal = getValue(arr[4]);

	        			   IntentPolicy policy = new IntentPolicy();
	        			   policy.setPolicyKeyValue(PolicyKey.CALLING_PACKAGE_NAME, sendPkg);
	        			   policy.setPolicyKeyValue(PolicyKey.CALLING_COMPONENT_NAME, sendComp);
	        			   policy.setPolicyKeyValue(PolicyKey.TARGET_PACKAGE_NAME, recPkg);
	        			   policy.setPolicyKeyValue(PolicyKey.TARGET_COMPONENT_NAME, recComp);
	        			   policy.setPolicyKeyValue(PolicyKey.ACTION, actionVal);
	        			   insertPolicy(context, policy);
	        			   count++;
	        		   }
	        	   }
        	   }
	       }else{
	            Log.i(TAG,"The file does not exist");                                                    
	       }
	        
       }catch(Exception e){
           // Any exception from reading the file or from the database shows the failure toast and
           // returns before the success toast.
           e.printStackTrace();
           Toast.makeText(context, "The LP architecture could not be adapted: " + e.getMessage(), Toast.LENGTH_LONG).show();
           return;
       }
       // count is the number of two- and five-field lines handled, not the number of rows actually
       // stored.
       if (count <=0)
       {
    	   Toast.makeText(context, "The LP architecture adapted successfully.", Toast.LENGTH_LONG).show();
       }else{
    	   Toast.makeText(context, "The LP architecture adapted successfully with (" + count + ") rules.", Toast.LENGTH_LONG).show();
       }

	}
	
	
}
