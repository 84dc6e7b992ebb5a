/*
 * Bridges a web page to native features by interpreting text commands: a map with location, POI,
 * route and geocoding tools, Bluetooth LE scanning and messaging, social sign-in and image
 * sharing, image compression, and file or update downloads. foreignerSDKApiCall matches each
 * command by prefix or equality, splits the fields packed after it and acts on them; results go
 * back as text through foreignerSDKApiBack, often later from SDK callbacks, broadcast receivers or
 * the main-thread handler that download threads post to. Fields hold the shared state: map widgets
 * and markers, the last user coordinate, location-mode flags, the BLE service and device, and
 * download progress. Most map commands need "Init BaiduMap" to have run first.
 */
package com.calratra.meiao;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.NaviParaOption;
import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
import com.baidu.mapapi.overlayutil.PoiOverlay;
import com.baidu.mapapi.overlayutil.TransitRouteOverlay;
import com.baidu.mapapi.overlayutil.WalkingRouteOverlay;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRoutePlanOption;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;
import com.z11.mobile.framework.MGActivity;
import com.z11.mobile.framework.MGWebViewManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * onCreate sets up the map SDK, the social SDK and the bound BLE service, but the map itself is
 * built only on command. All command handling runs in foreignerSDKApiCall, and the field groups
 * below hold the map, location, BLE and download state that the dispatcher shares with the
 * asynchronous callbacks.
 */
public class MainActivity extends MGActivity
{	
	private static final int STATE_DISCONNECTED = 0;
    private static final int STATE_CONNECTING = 1;
    private static final int STATE_CONNECTED = 2;
    private static final int STATE_SERVICE_DISCOVERED = 3;
	
	/**
	 * Request code for the enable-Bluetooth prompt; onActivityResult matches it to report the
	 * user's choice, and hands every other code to the social SDK's SSO handler.
	 */
	private static final int REQUEST_ENABLE_BT = 510;
	protected static final String APP_NAME = "";
	private final String CCID="";
	
	/**
	 * Map view and its controller, both null until initBaiduMap runs; most map commands
	 * dereference them without a check.
	 */
	private MapView mMapView = null;
	private BaiduMap mBaiduMap = null;
	private Marker	location_marker = null;
	/**
	 * Last known user position, written by MyLocationListener. Route searches start from it and
	 * the navigation window uses it as the origin; null means no location result has arrived yet.
	 */
	private LatLng  user_coord		= null;
	/**
	 * Shared by map mode, "get location", the navigation window and locButton. It is created by
	 * initListener or by the "get location" command, whichever runs first, and only that creator
	 * sets its options.
	 */
	private LocationClient mLocClient = null;
	private MyLocationListener mMyLocationListener = null;
	private PoiSearch	mPoiSearch = null;
	/**
	 * Replaced by a new empty list whenever a "search poi:" command asks for page 0.
	 */
	private List<PoiResult> searchPoiResults = null;
	private SuggestionSearch mSuggestionSearch = null;
	/**
	 * At most one route search object is kept; each route command destroys the previous one before
	 * issuing its own search.
	 */
	private RoutePlanSearch mSearch = null;
	/**
	 * Marker icons built once in onCreate and reused by every marker the commands add.
	 */
	private BitmapDescriptor user_bitmap = null;
	private BitmapDescriptor hospital_bitmap = null;
    private BitmapDescriptor select_bitmap = null;
	/**
	 * Markers drawn for the hospital entries in poiArrayList, in the same order, so "show
	 * annotations" can rebuild them after "hide annotations" took them off the map.
	 */
	private ArrayList<Marker> poi_markers   = null;
	/**
	 * The marker added by "add nav annotation:"; marker taps compare against it to reopen the
	 * navigation window, and its Bundle holds the HospitalBean under "info".
	 */
	private Marker			  nav_marker    = null;
	/**
	 * Coordinate of the most recent reverse-geocode request, set at request time in
	 * getAddressByLatlng and returned by "get select coord".
	 */
	private LatLng			  select_coord  = null;
    private ImageView         select_view   = null;
    /**
     * Layout of the map view, replaced on each "Show BaiduMap:"; its width and height are used to
     * center the select pin over the map.
     */
    private FrameLayout.LayoutParams select_params = null;
    
    /**
     * Hospital entries parsed from "add hospital poi:" commands; they accumulate across commands
     * until "clear all poi".
     */
    ArrayList<HospitalBean> poiArrayList = null;
     
    
	/**
	 * True while a "get location" request waits for its answer; getAddressByLatlng then uses the
	 * "get location rec:" prefix instead of "select location rec:" and clears the flag.
	 */
	boolean isGettingLocation = false;
	/**
	 * Chooses how MyLocationListener treats a location result: 0 feeds the map's location layer, 1
	 * sends it to reverse geocoding. It stays -1 until a command sets it, and results are then
	 * ignored.
	 */
	private int getLocationType = -1;
	private boolean isUserLocated = false;
	/**
	 * True until the first type-0 location result has recentered the map; after that, new hospital
	 * lists move the map to their first entry instead.
	 */
	private boolean doItOnlyOneTime = true;
	/**
	 * Set when the navigation window had to request a location; while true, the type-0 path skips
	 * its one-time recenter. "Show BaiduMap:" clears it.
	 */
	private boolean navGetLocation = false;
	private SDKReceiver mReceiver = null;
	public FrameLayout parentLayout = null;
	private Button locButton = null;
	private EditText searchField = null;
	private ImageView location_image = null;
	private TextView hint_label = null;
	private TextView current_label = null;
	private boolean isSetAddr = true;
	/**
	 * Set to false just before the code itself recenters on the user. The next map-status finish
	 * sets it back to true without showing locButton, so only later moves show the button.
	 */
	private boolean isBackUserLocation = true;
	/**
	 * Becomes true once a type-0 location result arrives; from then on locButton recenters the map
	 * instead of starting the location client.
	 */
	private boolean isLocated = false;
	
	/**
	 * Screen width divided by 720, set in onCreate; for example, 1080 px gives 1.5. Widget sizes
	 * and marker bitmaps are multiplied by it.
	 */
	private float scale = 0;
	
	/**
	 * Bound BLE service, set in onServiceConnected and cleared on disconnect or in onDestroy; it
	 * is null until binding completes.
	 */
	private BLEService mService=null;
	
	private final String SNS_LOGIN="Sns Login:";
	private final String SNS_LOGIN_SUCCESS="Sns Login Success:";
	private final String SNS_LOGIN_FAIL="Sns Login Fail:";
	private final String  CANNOT_FIND_SNS="Cannot Find Sns:";
	
	
	/**
	 * Adapter cached by "Init BlueTooth." or by the first scan, and reused afterwards.
	 */
	private BluetoothAdapter 			mBluetoothAdapter=null;
	private int 						mConnectionState = STATE_DISCONNECTED;
	private BluetoothDevice   			mDevice=null;
	/**
	 * Device whose date sync was acknowledged. It equals mDevice only after "Did Connect
	 * BlueTooth:" was sent, and that equality gates both the connect reply and the disconnect
	 * reply.
	 */
	private BluetoothDevice  			bDevice=null;
	/**
	 * Devices seen by LE scans, without duplicates; each newly seen device makes the scan callback
	 * resend the whole list.
	 */
	private Collection<BluetoothDevice>	mLeDevices=null;
	/**
	 * Markers from the last "add shop:" command; each such command removes them from the map
	 * before drawing the new set.
	 */
	private List<Marker> shop_list = null;
	
	private boolean mScanning;
	private final String Tag="BLE Debug:";
	
	//date sync
	private char time_step=0;
	private int delay_base=0;
	
	/**
	 * Message codes for the handler: UPDATE_TEXT and FINISH_TEXT drive the file-download dialog,
	 * and UPDATE_TOKEN and INSTALL_TOKEN drive the update dialog. DELETE_TEXT has no case there.
	 */
	private static final int UPDATE_TEXT=50,FINISH_TEXT=51,DELETE_TEXT=52;
	private static final int UPDATE_TOKEN=41,INSTALL_TOKEN=49;
	
		 /**
		  * Directory for the downloaded update package on external storage; downloadApp creates it
		  * with mkdir when absent, which makes only the last path level.
		  */
		 private static final String FILE_PATH = Environment
		 .getExternalStorageDirectory() + "/autoupdate/";
		 private static final String FILE_NAME = FILE_PATH + "";
		 private static final String FILE_SEPARATOR = "/";
		 /**
		  * Source for downloadApp, taken from the text after "update:" or "downloadAPK:"; it is
		  * static, so each new command overwrites it.
		  */
		 private static String download_url = "";
		 private ProgressBar mProgress;
		 private ProgressBar m_textProgress;
		 private TextView name;
		 /**
		  * Percent values written by the worker threads and read on the main thread by the handler
		  * when a progress message arrives.
		  */
		 private int curProgress;
		 private int text_curProgress;
		 /**
		  * Set by the dialog buttons and checked by the download loops before each write, so a
		  * cancel stops the transfer at the next chunk.
		  */
		 private boolean isCancel;
		 private boolean text_isCancel;
		 private Dialog dialog;
		 private Dialog textdialog;
		 private String text_local_path;
	
	/*
	 * on create
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		// SDKInitializer must run before any map object is created. The receiver registered right
		// after it gets the SDK's permission-check and network error broadcasts, which SDKReceiver
		// only logs.
		super.onCreate(savedInstanceState);
		SDKInitializer.initialize(getApplicationContext());
		IntentFilter iFilter = new IntentFilter();  
		iFilter.addAction(SDKInitializer.SDK_BROADTCAST_ACTION_STRING_PERMISSION_CHECK_ERROR);  
		iFilter.addAction(SDKInitializer.SDK_BROADCAST_ACTION_STRING_NETWORK_ERROR);  
		mReceiver = new SDKReceiver();  
		registerReceiver(mReceiver, iFilter); 
		 
		// Width in physical pixels; for example, 720 px gives a scale of 1.0 and 1440 px gives
		// 2.0.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		
		//layout is designed for a 720px wide screen
		scale =(float)( width / 720.0);
		
		user_bitmap = BitmapDescriptorFactory.fromResource(R.drawable.umark);
		hospital_bitmap = BitmapDescriptorFactory.fromResource(R.drawable.mark);
		select_bitmap = BitmapDescriptorFactory.fromResource(R.drawable.umeng_socialize_location_ic); 
		
		// Bluetooth setup here only prepares the device list and binds BLEService; the adapter
		// itself is fetched on "Init BlueTooth." or on the first scan.
		mLeDevices=new ArrayList<BluetoothDevice>();//bluetooth support
		service_init();
		
		// Two separate social service instances are used: one carries the share content and
		// platform list, the other carries the login SSO handlers used by doOauthVerify and
		// deleteOauth.
		shareController = UMServiceFactory.getUMSocialService("com.umeng.share");
		
		shareController.getConfig().removePlatform(SHARE_MEDIA.RENREN, SHARE_MEDIA.DOUBAN);   
		
		loginController = UMServiceFactory.getUMSocialService("com.umeng.login");
		
		loginController.getConfig().closeToast();	
		shareController.getConfig().closeToast();
		
		// These handlers must be registered before any login or share starts, because
		// onActivityResult looks up the SSO handler by request code to complete the OAuth flow.
		loginController.getConfig().setSsoHandler(new SinaSsoHandler());	
		String appId = "";
		String appKey = "";
		qqSsoHandler = new UMQQSsoHandler(this, appId, appKey);
		qqSsoHandler.addToSocialSDK();
		
		appId = "";
		String appSecret = "";
		wxHandler = new UMWXHandler(this, appId, appSecret);
		wxHandler.addToSocialSDK();
		wxHandler.showCompressToast(false);
			
		// A second WeChat handler, flagged with setToCircle, serves SHARE_MEDIA.WEIXIN_CIRCLE
		// shares with the same app id and secret.
		wxCircleHandler = new UMWXHandler(this, appId, appSecret);
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
		
	}
	

	//commands sent from the web page
	@SuppressLint("NewApi")
	@Override
	public void foreignerSDKApiCall(String api) 
	{
		// Branches are tried in order and the first match wins. Many use contains, so a command
		// only needs its keyword somewhere, yet the fixed substring offsets assume the keyword
		// sits at the start. Each offset equals its prefix length; for example, "update:" has 7
		// characters, so substring(7) keeps the URL.
		if(api.contains("update:"))
		{
			download_url=api.substring(7);
			showDownloadDialog();
		}
		else if(api.equals("damping"))
		{
			  Vibrator vib = (Vibrator)getSystemService(VIBRATOR_SERVICE);
	          vib.vibrate(400);
		}
		else if(api.contains("download text:"))
		{
			
			// The save path is the text after the 14-character "download text:" prefix;
			// downloadText runs on its own thread, while the dialog built here shows its progress.
			text_local_path=api.substring(14);
			View view=LayoutInflater.from(context).inflate(R.layout.download_text, null);
			
			m_textProgress=(ProgressBar)view.findViewById(R.id.progresstextBar);
			AlertDialog.Builder builder=new AlertDialog.Builder(context);
			builder.setTitle("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
			builder.setMessage("");
			builder.setView(view);
			// The dialog's only button cancels: text_isCancel stops the worker loop at its next
			// chunk, then exitApplication runs.
			builder.setNeutralButton("", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					text_isCancel=true;
					textdialog.dismiss();
					exitApplication();
					
				}
			});
			textdialog = builder.create();
			textdialog.show();
			
			// The flag is reset before the worker starts, so a cancel left over from an earlier
			// dialog does not stop this download at once.
			text_isCancel=false;
			downloadText(text_local_path);
		}
		else if(api.contains("compress_image:"))
		{
			//compress_image:original_path#des_path#max size in bytes
			  String res=api.substring(15);
			  
			  // The format is original_path#des_path#max_bytes, for example
			  // "compress_image:/a.jpg#/b.jpg#200000". Fewer than three fields throws
			  // ArrayIndexOutOfBoundsException, and a non-numeric size throws
			  // NumberFormatException.
			  String [] parts=res.split("#");
			  String original_path=parts[0];
			  String des_path=parts[1];
			  
			  float size=Float.valueOf(parts[2]);
			  
			  				int quality = 100;
								// A file that cannot be decoded gives null, and the command ends
								// without a reply.
								Bitmap bitmap = BitmapFactory.decodeFile(original_path);
								if(bitmap==null)
									return;
								
								FileOutputStream m_fileOutPutStream = null;
								ByteArrayOutputStream baos = null;
							
								try
								{
									m_fileOutPutStream = new FileOutputStream(des_path);
									baos = new ByteArrayOutputStream();
								}
								catch (FileNotFoundException e1)
								{
									e1.printStackTrace();
									return;
								}
								// Compression starts at quality 100. While the JPEG is larger than
								// the limit, it retries at 96, 92 and so on. For example, 300000
								// bytes at 100 and 180000 bytes at 96 against a 200000 limit stops
								// at 96. The loop quits before compressing once quality would
								// reach 0 or below.
								bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
								//lower the JPEG quality until the image fits the size
								while (baos.toByteArray().length > size)
								{
									quality-=4;
									baos.reset();
									if(quality<=0)
										break;
									bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
								}
								try
								{
									// "compress suc" is sent only after the bytes are written and
									// the file is closed; a write error prints the trace and sends
									// nothing.
									baos.writeTo(m_fileOutPutStream);
									m_fileOutPutStream.flush();
									m_fileOutPutStream.close();
									foreignerSDKApiBack("compress suc");
								}
								catch (IOException e1)
								{
									e1.printStackTrace();
								}

		}			
		else if(api.contains("set search text:"))
			{
			// setText fires the TextWatcher installed in initBaiduMap, so this command also
			// triggers a content reply; the hint is shown only for empty text.
			String text=api.substring("set search text:".length());
			if(text.length()>0)
			{
			searchField.setText(text);
			hint_label.setVisibility(View.INVISIBLE);
			}
			else
			{
				searchField.setText(text);
				hint_label.setVisibility(View.VISIBLE);
			}
			}
			
			else if(api.equals("open settings"))
			{
				Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
				startActivity(intent);
			}
			else if(api.contains("Init BaiduMap"))
			{
		// Builds the map once at the top of the screen, full display width and 400 px high;
		// createBaiduMap ignores later calls while mMapView exists.
		createBaiduMap(0, 0, getWindowManager().getDefaultDisplay().getWidth(), 400,false);
			}
			
			else if(api.contains("Show BaiduMap:"))
			{
			    // Showing the map switches location results to map mode and clears any pending
			    // get-location or navigation wait; it does not start the location client.
			    getLocationType = 0;
			    isGettingLocation = false;
				navGetLocation = false;
				//Show map
				if(mMapView!=null)
				{
					// The format is mode@x@y@w@h. For example, "Show BaiduMap:Main@0@120@720@900"
					// puts the container at (0,120) with size 720x900; values are truncated to
					// ints. Mode "Guid" or "Select" hides the search field and hint, and any other
					// mode shows the field.
					String rect_s = api.substring(14);
					String rect[] = rect_s.split("@");
					float x = Float.valueOf(rect[1]);
					float y = Float.valueOf(rect[2]);
					float w = Float.valueOf(rect[3]);
					float h = Float.valueOf(rect[4]);
			        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int)w, (int)h);
			        params.gravity = Gravity.TOP;
			        params.leftMargin = (int)x;
			        params.topMargin = (int)y;
			        parentLayout.setLayoutParams(params);
			        
			        if(searchField!=null)
			        {
			        	if(rect[0].equals("Guid")||rect[0].equals("Select"))
			        	{
				        	searchField.setVisibility(View.INVISIBLE);
				        	hint_label.setVisibility(View.INVISIBLE);
			        	}
			        	else
			        	{
				        	searchField.setVisibility(View.VISIBLE);
				        	if(searchField.getText().length()==0)
				        		hint_label.setVisibility(View.VISIBLE);
				        	else
				        		hint_label.setVisibility(View.INVISIBLE);
			        	}
			        }
			        
			        
			        // The map fills the container from offset 0,0, and select_params keeps this
			        // size for centering the select pin.
			        FrameLayout.LayoutParams map_Params = new FrameLayout.LayoutParams((int)w, (int)h);
			        map_Params.gravity = Gravity.TOP;
			        map_Params.leftMargin = 0;
			        map_Params.topMargin = 0;
			        mMapView.setLayoutParams(map_Params);
			        
			        select_params = map_Params;
			        parentLayout.setVisibility(View.VISIBLE);
			        // Child 0 is the GL surface that initBaiduMap casts to GLSurfaceView; every
			        // show and hide path toggles it together with the container.
			        mMapView.getChildAt(0).setVisibility(View.VISIBLE);
				}
			}
			else if(api.contains("Get Dir Size:"))
			{
				// The size text comes from FileSizeUtil for the path after the prefix and is sent
				// back behind "Get Dir Size Rec:".
				String path = api.substring("Get Dir Size:".length());
				String response=FileSizeUtil.getAutoFileOrFilesSize(path);
				foreignerSDKApiBack("Get Dir Size Rec:"+response);
			}
			else if(api.contains("Hide BaiduMap"))
			{
				if(mMapView!=null)
				{
					//Hide map
					parentLayout.setVisibility(View.INVISIBLE);
					mMapView.getChildAt(0).setVisibility(View.INVISIBLE);
				}
			}
			else if(api.contains("Get location By Addr:"))
			{
				// The format is city@address. The answer arrives later from the geocoder as "Get
				// Location by Addr rec:lat@lng"; text without '@' throws
				// ArrayIndexOutOfBoundsException.
				String addr = api.substring("Get location By Addr:".length());
				String[] addrs = addr.split("@");
				getLocationByAddress(addrs[0],addrs[1]);
			}
			else if(api.contains("get location"))
			{
				// If initListener already created the client, its 1 s scan span stays; a client
				// created here uses 3 s. Only the creator sets the options.
				if(mLocClient == null)
				{
					mLocClient = new LocationClient(getApplicationContext());
					mMyLocationListener  = new MyLocationListener();
					mLocClient.registerLocationListener(mMyLocationListener); 
					LocationClientOption option = new LocationClientOption();
			        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
			        option.setCoorType("");
			        option.setScanSpan(3000);
			        option.setIsNeedAddress(true);
			        mLocClient.setLocOption(option);
				}
				// A second "get location" while one is pending does nothing. Type 1 sends the next
				// location result to reverse geocoding, which answers with "get location rec:".
				if(!isGettingLocation)
				{
					getLocationType = 1;
					isGettingLocation = true;
					mLocClient.start();
				}
			}
			else if(api.contains("open shop:"))
			{
				// The URL after the prefix opens in the shop router activity, named by explicit
				// class, when the package lookup succeeds; otherwise it opens in the stock browser
				// activity.
				String data = api.substring("open shop:".length());
				PackageInfo packageInfo = null;
				try
				{
					packageInfo = context.getPackageManager().getPackageInfo(
							"", 0);
				}
				catch (PackageManager.NameNotFoundException e)
				{
					packageInfo = null;
					e.printStackTrace();
				}
				// installed?
				boolean installed = false;
				if (packageInfo == null)
				{
					// not installed
					installed = false;
				}
				else
				{
					// installed
					installed = true;
				}

				if (installed)
				{
					Intent intent = new Intent();
					intent.setAction("android.intent.action.VIEW");    
					Uri uri = Uri.parse(data);
					intent.setData(uri);
					intent.setClassName("",  "com.taobao.tao.shop.router.ShopUrlRouterActivity");   
					startActivity(intent);  
				}
				else
				{
					Intent it= new Intent(Intent.ACTION_VIEW,Uri.parse(data));
					it.setClassName("com.android.browser","com.android.browser.BrowserActivity");
					startActivity(it);
				}
				
			}
			else if(api.equals("delete map"))
			{
				parentLayout.setVisibility(View.INVISIBLE);
				mMapView.getChildAt(0).setVisibility(View.INVISIBLE);
			}
			else if(api.equals("mapview show"))
			{
				parentLayout.setVisibility(View.VISIBLE);
				mMapView.getChildAt(0).setVisibility(View.VISIBLE);
			}
			else if(api.contains("search all poi:"))
			{
				// The page number follows the 15-character prefix. Keyword and city come from
				// string resources, and each page holds 10 results.
				int pageNum = Integer.valueOf(api.substring(15));
				String default_keyword = this.getString(R.string.default_keyword);
				String cityString = this.getString(R.string.default_city);
				if(mPoiSearch != null)
				{
					// The earlier search instance is destroyed before a new one is created, so
					// only one PoiSearch is alive at a time.
					mPoiSearch.destroy();
				}
				mPoiSearch = PoiSearch.newInstance();
				OnGetPoiSearchResultListener poiListener = new OnGetPoiSearchResultListener() 
				{
					public void onGetPoiResult(PoiResult result)
					{
						// On success the map is cleared and each POI becomes one record. An empty
						// address or phone is replaced by the null_info string, and records are
						// joined by '#' with none after the last; two results give "rec:A#B". On
						// an error result the bare prefix is still sent.
						String response = "search all poi rec:";
						if (result == null)
						{
							Toast.makeText(MainActivity.this, "",
									Toast.LENGTH_SHORT).show();
						}
						if (result.error == SearchResult.ERRORNO.NO_ERROR)
						{
							mBaiduMap.clear();
							String nullString = getString(R.string.null_info);
							for(int i=0;i<result.getAllPoi().size();i++)
							{
								//uid@name@address@latitude@longitude@phone
								PoiInfo poiInfo = result.getAllPoi().get(i);
								response += poiInfo.uid+"@";
								response += poiInfo.name+"@";
								response += (poiInfo.address.equals("")?nullString:poiInfo.address)+"@";
								response += String.valueOf(poiInfo.location.latitude)+"@";
								response += String.valueOf(poiInfo.location.longitude)+"@";
								response += (poiInfo.phoneNum.equals("")?nullString:poiInfo.phoneNum);
								//#
								if(i!=result.getAllPoi().size()-1)
									response += "#";
							}
						}
						foreignerSDKApiBack(response);
					}

					
					public void onGetPoiDetailResult(PoiDetailResult result) {
						if (result == null) {
							Toast.makeText(MainActivity.this, "",
									Toast.LENGTH_SHORT).show();
						} else if (result.error == SearchResult.ERRORNO.NO_ERROR) {
							String uri = result.getDetailUrl();
						}
					}

				};
				mPoiSearch.setOnGetPoiSearchResultListener(poiListener);
			
				PoiCitySearchOption citySearchOption = new PoiCitySearchOption();
				citySearchOption.city(cityString);
				citySearchOption.keyword(default_keyword);
				citySearchOption.pageCapacity(10);
				citySearchOption.pageNum(pageNum);
				
				mPoiSearch.searchInCity(citySearchOption);
			}
			else if(api.contains("mark hospital pos:"))
			{
				// Clears every overlay first, so this marker is the only one left. The format is
				// lat,lng, for example "mark hospital pos:30.1,120.2".
				mBaiduMap.clear();
				//mark hospital pos:latitude,longitude
				String coord_s =api.substring(18);
				String coord[] = coord_s.split(",");
				LatLng llA = new LatLng(Double.valueOf(coord[0]), Double.valueOf(coord[1]));
				OverlayOptions ooA = new MarkerOptions().position(llA).icon(hospital_bitmap).zIndex(9).draggable(true);
				mBaiduMap.addOverlay(ooA);
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(llA);
				mBaiduMap.animateMapStatus(u);
			}
			else if(api.contains("search poi:"))
			{
				//search poi:pageNum,keyword
				String query_s =api.substring(11);
				// The format is pageNum,keyword, and the default_keyword resource is appended to
				// the keyword. A keyword that contains a comma is cut at the comma, because only
				// the second split field is used.
				String query[] = query_s.split(",");
				int pageNum = Integer.valueOf(query[0]);
				String keyword = query[1] + this.getString(R.string.default_keyword);
				String cityString = this.getString(R.string.default_city);
				if(mPoiSearch != null)
				{
					mPoiSearch.destroy();
				}
				mPoiSearch = PoiSearch.newInstance();
				// A page-0 search starts a fresh result list, while later pages keep the existing
				// one.
				if(pageNum==0)
				{
					searchPoiResults = new ArrayList<PoiResult>();
				}
				OnGetPoiSearchResultListener poiListener = new OnGetPoiSearchResultListener() 
				{
					public void onGetPoiResult(PoiResult result)
					{
						String response = "search poi rec:";
						if (result == null)
						{
							Toast.makeText(MainActivity.this, "",
									Toast.LENGTH_SHORT).show();
						}
					
						if (result.error == SearchResult.ERRORNO.NO_ERROR)
						{
							mBaiduMap.clear();
							// Besides the text reply, the results are drawn with MyPoiOverlay. The
							// overlay becomes the marker click listener, so taps report "click
							// poi:index", and the map zooms to fit all results.
							MyPoiOverlay overlay = new MyPoiOverlay(mBaiduMap);
							mBaiduMap.setOnMarkerClickListener(overlay);
							overlay.setData(result);
							overlay.addToMap();
							overlay.zoomToSpan();
							String nullString = getString(R.string.null_info);
							for(int i=0;i<result.getAllPoi().size();i++)
							{
								//uid@name@address@latitude@longitude@phone
								PoiInfo poiInfo = result.getAllPoi().get(i);
								response += poiInfo.uid+"@";
								response += poiInfo.name+"@";
								response += (poiInfo.address.equals("")?nullString:poiInfo.address)+"@";
								response += String.valueOf(poiInfo.location.latitude)+"@";
								response += String.valueOf(poiInfo.location.longitude)+"@";
								response += (poiInfo.phoneNum.equals("")?nullString:poiInfo.phoneNum);
								//#
								if(i!=result.getAllPoi().size()-1)
									response += "#";
							}
						}
						foreignerSDKApiBack(response);

					}

					
					public void onGetPoiDetailResult(PoiDetailResult result) {
						if (result == null) {
							Toast.makeText(MainActivity.this, "",
									Toast.LENGTH_SHORT).show();
						} else if (result.error == SearchResult.ERRORNO.NO_ERROR) {
							String uri = result.getDetailUrl();
						}
					}

				};
				mPoiSearch.setOnGetPoiSearchResultListener(poiListener);
			
				PoiCitySearchOption citySearchOption = new PoiCitySearchOption();
				citySearchOption.city(cityString);
				citySearchOption.keyword(keyword);
				citySearchOption.pageCapacity(10);
				citySearchOption.pageNum(pageNum);
				
				mPoiSearch.searchInCity(citySearchOption);
			}
			else if(api.contains("clear all poi"))
			{
				// Only the stored data and the marker list are cleared; markers already on the map
				// stay until mBaiduMap.clear or another command removes them.
				if(poiArrayList!=null)
					poiArrayList.clear();
				if(poi_markers!=null)
					poi_markers.clear();
			}	
			else if(api.contains("add hospital poi:"))
			{
				// mLocClient must already exist. Location updates pause while markers are added
				// and restart 3 s later through a Handler created on this thread.
				mLocClient.stop();
                String pois = api.substring("add hospital poi:".length());
				// Input shorter than 3 characters is ignored. Records are id@name@address@lat@lng
				// joined by '#'; records with fewer than 5 fields are skipped, and extra fields
				// are ignored.
				if(pois.length() >= 3)
				{
					String[] data = pois.split("#");
					if(poiArrayList == null)
						poiArrayList = new ArrayList<HospitalBean>();
					ArrayList<HospitalBean> tmpArrayList = new ArrayList<HospitalBean> ();
					for(int i =0; i<data.length; i++)
					{
						String[] tmp = data[i].split("@");
						if(tmp.length >= 5)
						{
							HospitalBean hb = new HospitalBean(tmp);
							tmpArrayList.add(hb);							
						}
					}
					if(poi_markers == null)
					{
						poi_markers = new ArrayList<Marker>();
					}
					for(int i=0;i<tmpArrayList.size();i++)
					{
						LatLng llA = tmpArrayList.get(i).location;
						OverlayOptions overlayOptions_marker = new MarkerOptions().position(llA).icon(hospital_bitmap);
						Marker marker = (Marker)(mBaiduMap.addOverlay(overlayOptions_marker));
						Bundle bundle = new Bundle();
						bundle.putSerializable("info", tmpArrayList.get(i));
						marker.setExtraInfo(bundle);
						poi_markers.add(marker);
						poiArrayList.add(tmpArrayList.get(i));
					}
					// Until the first location result has recentered the map, the camera is left
					// alone. Afterwards it moves to the first hospital stored overall, which may
					// come from an earlier batch.
					if(!doItOnlyOneTime&&poiArrayList.size()>0)
					{
						MapStatusUpdate mapStatusUpdate = 
								MapStatusUpdateFactory.newLatLng(poiArrayList.get(0).location);
						mBaiduMap.animateMapStatus(mapStatusUpdate);	
					}
					
					new Handler().postDelayed(new Runnable()
					{
						public void run()
						{
							mLocClient.start();
						}
					}, 3*1000);
				}
			}
			else if(api.contains("add nav annotation:"))
			{
				//add nav annotation:id@name@address@latitude@longitude
				String annotation = api.substring("add nav annotation:".length());
				// Takes the same id@name@address@lat@lng record as a hospital entry, but without a
				// field-count check, so a short record throws while the bean is built.
				String[] data = annotation.split("@");
				
				HospitalBean	     hb = new HospitalBean(data);
				LatLng llA = hb.location;
				OverlayOptions overlayOptions_marker = new MarkerOptions().position(llA).icon(hospital_bitmap);
				Marker marker = (Marker)(mBaiduMap.addOverlay(overlayOptions_marker));
				Bundle bundle = new Bundle();
				bundle.putSerializable("info", hb);
				marker.setExtraInfo(bundle);
				nav_marker = marker;
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(llA);
				mBaiduMap.animateMapStatus(u);
				showNavInfoWindow(hb);
			}
			else if(api.equals("hide annotations"))
			{
				// Removes the markers from the map but keeps the poi_markers entries and
				// poiArrayList, which "show annotations" uses to redraw.
				if(poi_markers!=null)
				{
					for(Marker marker:poi_markers)
					{
						marker.remove();
					}
				}
				if(nav_marker!=null)
					nav_marker.remove();
				mBaiduMap.hideInfoWindow();
			}
			else if(api.equals("show annotations"))
			{
				// Redraws only when markers had been drawn before. The removed marker objects are
				// dropped, new ones are built from poiArrayList in order, and the map then moves
				// to the first entry.
				if(poi_markers!=null&&poi_markers.size()>0)
				{
					poi_markers.clear();
					for(int i=0;i<poiArrayList.size();i++)
					{
						LatLng llA = poiArrayList.get(i).location;
						OverlayOptions overlayOptions_marker = new MarkerOptions().position(llA)
								 .icon(hospital_bitmap);
						Marker marker = (Marker)(mBaiduMap.addOverlay(overlayOptions_marker));
						Bundle bundle = new Bundle();
						bundle.putSerializable("info", poiArrayList.get(i));
						marker.setExtraInfo(bundle);
						poi_markers.add(marker);
					}
					MapStatusUpdate mapStatusUpdate = 
							MapStatusUpdateFactory.newLatLng(poiArrayList.get(0).location);
					mBaiduMap.animateMapStatus(mapStatusUpdate);	
				}
			}
			else if(api.contains("add select annotation"))
			{
				// Enters pick-a-point mode: the search UI is hidden, the map centers on user_coord
				// or a fixed point, and a pin image is laid over the map center. From then on, map
				// moves reverse-geocode the new center through onMapStatusChangeFinish.
				if(searchField!=null)
				{
					searchField.setVisibility(View.INVISIBLE);
					hint_label.setVisibility(View.INVISIBLE);
				}
				
				LatLng loc = user_coord;
				if(loc==null)
				{
					loc = new LatLng(30.278988,120.162142);
				}
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(loc);
				mBaiduMap.animateMapStatus(u);
                select_view = new ImageView(getApplicationContext());
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.mark);
                
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                		bitmap.getWidth(),bitmap.getHeight());
                params.gravity = Gravity.TOP;
                // Centers the pin image on the map center; for example, a 720x400 map and a 60x80
                // bitmap give leftMargin 330 and topMargin 160.
                params.leftMargin =(int)( select_params.width/2.0 -bitmap.getWidth()/2.0);
                params.topMargin = (int)(select_params.height/2.0-bitmap.getHeight()/2.0);
                select_view.setBackgroundResource(R.drawable.mark);
                parentLayout.addView(select_view,params);   
                
				// Because isGettingLocation is false, the geocode answer is sent as "select
				// location rec:". Type 1 also makes any later location result go to reverse
				// geocoding.
				getLocationType = 1;
				isGettingLocation = false;
				getAddressByLatlng(loc);
			}
			//remove select annotation
			else if(api.contains("remove select annotation"))
			{
				if(select_view!=null)
				{
					// Once the pin is detached and nulled, map moves stop reverse-geocoding, since
					// onMapStatusChangeFinish checks select_view.
					ViewGroup parent = (ViewGroup)select_view.getParent();
					parent.removeView(select_view);
					select_view = null;
				}
			}
			//get select coord
			else if(api.contains("get select coord"))
			{
				// Nothing is sent until some reverse geocode has been requested. The reply looks
				// like "select coord:30.2,120.1".
				if(select_coord!=null)
				{
					String response = "select coord:";
					response += String.valueOf(select_coord.latitude);
					response += ",";
					response += String.valueOf(select_coord.longitude);
					foreignerSDKApiBack(response);
				}
			}
			else if(api.contains("downloadAPK:"))
			{
				download_url=api.substring(12);
				showDownloadDialog();
			}
			else if(api.contains("add bus overlay:"))
			{
				//add bus overlay:latitude,longitude
				String coord_s =api.substring(16);
				// Plans a transit route from user_coord to lat,lng, so user_coord must already
				// hold a location result. Only the transit callback does work, and it draws the
				// first route line and zooms to it.
				String coord[] = coord_s.split(",");
				if(mSearch != null)
				{
					mSearch.destroy();
				}
				mSearch = RoutePlanSearch.newInstance();
				OnGetRoutePlanResultListener listener = new OnGetRoutePlanResultListener(){
					public void onGetWalkingRouteResult(WalkingRouteResult result) {
					}
					public void onGetTransitRouteResult(TransitRouteResult result) {             
						if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {                   
							Toast.makeText(MainActivity.this, "\u62b1\u6b49\uff0c\u672a\u627e\u5230\u7ed3\u679c", Toast.LENGTH_SHORT).show();
						}             
						if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
						}
						if (result.error == SearchResult.ERRORNO.NO_ERROR) 
                        {             
							TransitRouteOverlay overlay = new TransitRouteOverlay(mBaiduMap);            
							mBaiduMap.setOnMarkerClickListener(overlay);            
							overlay.setData(result.getRouteLines().get(0));            
							overlay.addToMap();            
							overlay.zoomToSpan();         
						}   
					}     
					public void onGetDrivingRouteResult(DrivingRouteResult result) {
					}         
				};     
				mSearch.setOnGetRoutePlanResultListener(listener);     
				PlanNode stNode = PlanNode.withLocation(user_coord);
				PlanNode enNode = PlanNode.withLocation(new LatLng(Double.valueOf(coord[0]), Double.valueOf(coord[1])));     
				mSearch.transitSearch((new TransitRoutePlanOption()).from(stNode).city("").to(enNode));       
			}
			else if(api.contains("add car overlay:"))
			{
				//add car overlay:latitude,longitude
				String coord_s =api.substring(16);
				// Same lat,lng format. The driving callback draws the first route line with
				// DrivingRouteOverlay, which also becomes the marker click listener.
				String coord[] = coord_s.split(",");
				if(mSearch != null)
					mSearch.destroy();
				
				
				mSearch = RoutePlanSearch.newInstance();
				
				OnGetRoutePlanResultListener listener = new OnGetRoutePlanResultListener(){
					public void onGetWalkingRouteResult(WalkingRouteResult result) {
												
					}
					
					public void onGetTransitRouteResult(TransitRouteResult result) {
					}

					@Override
					public void onGetDrivingRouteResult(DrivingRouteResult result) {
						
						if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
							Toast.makeText(MainActivity.this, "\u62b1\u6b49\uff0c\u672a\u627e\u5230\u7ed3\u679c", Toast.LENGTH_SHORT).show();
						}
						if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
							
						}
						if (result.error == SearchResult.ERRORNO.NO_ERROR) {
						DrivingRouteOverlay overlay = new DrivingRouteOverlay(mBaiduMap);
						mBaiduMap.setOnMarkerClickListener(overlay);
						overlay.setData(result.getRouteLines().get(0));
						overlay.addToMap();
						overlay.zoomToSpan();
						}						
					}
				};
				
				mSearch.setOnGetRoutePlanResultListener(listener);
			    
			    PlanNode stNode = PlanNode.withLocation(user_coord);
			    PlanNode enNode = PlanNode.withLocation(new LatLng(Double.valueOf(coord[0]), Double.valueOf(coord[1])));
			    
			    mSearch.drivingSearch(new DrivingRoutePlanOption().from(stNode).to(enNode));
				
			}
			else if(api.contains("add walk overlay:"))
			{
				//add walk overlay:latitude,longitude
				String coord_s =api.substring(17);
				// Same lat,lng format. The walking callback draws the first route line with
				// WalkingRouteOverlay and zooms to its span.
				String coord[] = coord_s.split(",");
				if(mSearch != null)
				{
					mSearch.destroy();
				}
				
				mSearch = RoutePlanSearch.newInstance();
				
				OnGetRoutePlanResultListener listener = new OnGetRoutePlanResultListener(){
					public void onGetWalkingRouteResult(WalkingRouteResult result) {
						if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
							Toast.makeText(MainActivity.this, "\u62b1\u6b49\uff0c\u672a\u627e\u5230\u7ed3\u679c", Toast.LENGTH_SHORT).show();
						}
						if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
							
						}
						if (result.error == SearchResult.ERRORNO.NO_ERROR) {
						WalkingRouteOverlay overlay = new WalkingRouteOverlay(mBaiduMap);
						mBaiduMap.setOnMarkerClickListener(overlay);
						overlay.setData(result.getRouteLines().get(0));
						overlay.addToMap();
						overlay.zoomToSpan();
						    		}
						 					
					}
					public void onGetTransitRouteResult(TransitRouteResult result) {
					}
					@Override
					public void onGetDrivingRouteResult(DrivingRouteResult result) {
					}
					
				};
				
				mSearch.setOnGetRoutePlanResultListener(listener);
			    
			    PlanNode stNode = PlanNode.withLocation(user_coord);
			    PlanNode enNode = PlanNode.withLocation(new LatLng(Double.valueOf(coord[0]), Double.valueOf(coord[1])));

			    mSearch.walkingSearch(new WalkingRoutePlanOption().from(stNode).to(enNode));
				
			}
			else if(api.equals("show relogin alert"))
			{
				// The button dismisses the dialog held in the shared textdialog field and replies
				// "relogin"; creating this dialog overwrites that field.
				AlertDialog.Builder builder=new AlertDialog.Builder(context);
				builder.setTitle("");
				builder.setNeutralButton("", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						text_isCancel=true;
						textdialog.dismiss();
						foreignerSDKApiBack("relogin");
					}
				});
				textdialog = builder.create();
				textdialog.show();
			}
			
			else if(api.contains("set address:"))
			{
				String address =api.substring(12);
				current_label.setText(address);
			}
			else if(api.contains("set near:"))
			{
				// The format is label;lat,lng. The label goes to current_label and the map pans to
				// the point, for example "set near:Home;30.2,120.1".
				isSetAddr = false;
				String near =api.substring(9);
				String[] array = near.split(";");
				current_label.setText(array[0]);
				String c = array[1];
				String coord [] = c.split(",");
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(new LatLng(
						Double.valueOf(coord[0]), Double.valueOf(coord[1])));
				mBaiduMap.animateMapStatus(u);
			}
			//add shop:id^name^star^latitude^longitude%...
			else if(api.contains("add shop:"))
			{
				// Shops are separated by '%' and fields by '^'. The caret is escaped because split
				// takes a regular expression. Entries that do not have exactly 5 fields are
				// skipped.
				String shops =api.substring(9);
				String[] array = shops.split("%");
				int i = 0;
				// Earlier shop markers are removed from the map and the list is emptied, so only
				// the latest set is shown.
				if(shop_list!=null)
				{
					for(i=0;i<shop_list.size();i++)
					{
						shop_list.get(i).remove();
					}
					shop_list.clear();
					
				}
				else
				{
					shop_list = new ArrayList<Marker>();
				}
				for(i=0;i<array.length;i++)
				{
					if(array[i]!=null)
					{
						String[] pois = array[i].split("\\^");
						if(pois.length==5)
						{
							LatLng coord = new LatLng(Double.valueOf(pois[3]),Double.valueOf(pois[4]));
				            OverlayOptions ooA = new MarkerOptions().position(coord)
				            		.icon(BitmapDescriptorFactory.fromBitmap(
				            		initShopView(pois[0],pois[1],Float.valueOf(pois[2]))));
				            Marker shop_marker = (Marker)(mBaiduMap.addOverlay(ooA));
				            Bundle mbundle = new Bundle();
				            mbundle.putString("", pois[0]);
				            shop_marker.setExtraInfo(mbundle);
				            shop_list.add(shop_marker);
						}
					}
				}
				// Raises the location marker above the shop markers just added.
				if(location_marker!=null)
					location_marker.setToTop();
			}
			else if(api.contains("set alias:"))
			{
				String s = api.substring("set alias:".length());
			}
			else if(api.equals(""))
			{
				MGWebViewManager.reload();

			}
			else if(api.equals(""))
			{
				if(MGWebViewManager.canGoBack())
					foreignerSDKApiBack("can go back");
				else
					foreignerSDKApiBack("cannot go back");
			}
			else if(api.equals(""))
			{
				MGWebViewManager.goBack();
			}
			else if(api.contains("send sms:"))
			{
				// Opens an SMS composer with the text after the prefix as the body and no
				// recipient filled in.
				String res = api.substring("send sms:".length());
				Intent intent=new Intent(Intent.ACTION_SENDTO,Uri.parse("smsto:"));           
				intent.putExtra("sms_body", res);                  
				startActivity(intent);
 
			}
    		else if(api.equals("Init BlueTooth."))
    		{
    		
                // Use this check to determine whether BLE is supported on the device. Then you can
                // selectively disable BLE-related features.
                if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
        			foreignerSDKApiBack("Status BlueTooth:Unsupported");
                }
                else
                {
                    // Initializes a Bluetooth adapter.  For API level 18 and above, get a reference to
                    // BluetoothAdapter through BluetoothManager.
                    final BluetoothManager bluetoothManager =
                            (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
                    // The adapter is cached in the field for later scans. The reply is
                    // Unauthorized when no adapter comes back, otherwise On or Off according to
                    // isEnabled.
                    if(mBluetoothAdapter==null)
                    	mBluetoothAdapter = bluetoothManager.getAdapter();

                    // Checks if Bluetooth is supported on the device.
                    if (mBluetoothAdapter == null)
                    {
                		foreignerSDKApiBack("Status BlueTooth:Unauthorized");
                        return;
                    }
                    else
                    {
                    	if(!mBluetoothAdapter.isEnabled() )
                    		foreignerSDKApiBack("Status BlueTooth:Off");
                    	else
                    		foreignerSDKApiBack("Status BlueTooth:On");
                    		
                    }

              }
    		
    		}
    		else if(api.equals("Scan BlueTooth."))
    		{
    			// Stops any scan still running with the same callback before starting again, so a
    			// repeated command restarts the scan.
    			if(mBluetoothAdapter!=null)
    				scanLeDevice(false);
    			scanLeDevice(true);
    		}    		    		
    		else if(api.equals("Stop Scan BlueTooth."))
    		{
    			scanLeDevice(false);
    		}
    		else if(api.equals("Open BlueTooth Setting."))
    		{
        		Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        		startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
    		}
    		else if(api.contains("Send BlueTooth:"))
    		{
    			
    			// The payload after the prefix goes to ToBle as UTF-8. A payload that contains
    			// INFO stops scanning first.
    			String data=api.substring("Send BlueTooth:".length());
    			if(data.contains("INFO"))
    				scanLeDevice(false);
    			ToBle(data);
    		}
    		else if(api.contains("Cancel BlueTooth Connect:"))
    		{
    			// Disconnects when the service is bound and appends the chosen device's address to
    			// the reply when there is one. mDevice is kept, so "Reconnect BlueTooth" can reuse
    			// it.
    			String response="Did Cancel BlueTooth Connect:";
    	            if (mDevice != null)
    	            	{
    	            	
    	            	if (mService != null)
        	            {
        	            mService.disconnect();
        	            }
    	            	response+=mDevice.getAddress();
    	            	}
    	            if (mService != null)
    	            {
    	            mService.disconnect();
    	            }
    	            foreignerSDKApiBack(response);
    		}
    		else if(api.startsWith("Connect BlueTooth:"))
    		{
                // The format is name@address, and the text after the first '@' is taken as the
                // address; a node without '@' is ignored. mService must be bound. Success is
                // reported later by UARTStatusChangeReceiver, after the date sync.
                String node=api.substring("Connect BlueTooth:".length());
                
                int pos = node.indexOf("@");
                Log.d(Tag,"connect "+node);
                if(pos!=-1)
                {
                	
                	String address = node.substring(pos+1);
                	mDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
                	Log.d(Tag,"... device address=="+mDevice+"mserviceValue"+mService);
                	mService.connect(address);
                }
                
                
    		}else if(api.contains("Reconnect BlueTooth"))
    		{
    				// Reconnects to the last chosen device by disconnecting and connecting again
    				// to its address; nothing happens without both a service and a device.
    				if(mService!=null&&mDevice!=null)
    				{
    					mService.disconnect();
    					mService.connect(mDevice.getAddress());
    				}
    		}else if(api.contains("Wechat Login"))
    		{
    			// Login takes two steps: doOauthVerify signs in, then getPlatformInfo fetches the
    			// profile. Only status 200 with a non-null map replies "Sns Login
    			// Success:Wechat@nickname@openid@headimgurl", and a missing key appears as "null"
    			// in the string.
    			loginController.doOauthVerify(this, SHARE_MEDIA.WEIXIN,new SocializeListeners.UMAuthListener(){

					public void onStart(SHARE_MEDIA platform) {						
						Log.e("login", "");						
					}

					public void onError(SocializeException e, SHARE_MEDIA platform) {
						Log.e("login", "");
						Toast.makeText(MainActivity.this, "", Toast.LENGTH_SHORT).show();
					}

					public void onComplete(Bundle value, SHARE_MEDIA platform) {
						Log.e("login", "");
						loginController.getPlatformInfo(MainActivity.this, SHARE_MEDIA.WEIXIN,new SocializeListeners.UMDataListener() {
							
							public void onStart() {	}
							public void onComplete(int status, Map<String, Object> info) 
							{
								
								if (status == 200&&info!=null) 
								{
									Object name=info.get("nickname");
									Object openid=info.get("openid");
									Object address=info.get("headimgurl");
									
									String cmd=SNS_LOGIN_SUCCESS+"Wechat"+"@"+name+"@"+openid+"@"+address;
									foreignerSDKApiBack(cmd);
								
								}
								else 
								{
									Log.d("TestData", "" + status);
								}
							}							
							});						
						}
					public void onCancel(SHARE_MEDIA platform) {						
					}										
				});
    		}
    		else if(api.contains("Sina Login"))
    		{
    			// Same two steps as the WeChat login; the profile fields used are screen_name, uid
    			// and profile_image_url.
    			loginController.doOauthVerify(this, SHARE_MEDIA.SINA, new SocializeListeners.UMAuthListener() {
					@Override
					public void onComplete(Bundle value, SHARE_MEDIA platform)
					{
						loginController.getPlatformInfo(MainActivity.this, SHARE_MEDIA.SINA, new SocializeListeners.UMDataListener()
								{
									@Override
									public void onStart() {	}
									@Override
									public void onComplete(int status, Map<String, Object> info) 
									{
										if (status == 200&&info!=null) 
										{
											Object name=info.get("screen_name");
											Object openid=info.get("uid");
											Object address=info.get("profile_image_url");
											String cmd=SNS_LOGIN_SUCCESS+"Sina"+"@"+name+"@"+openid+"@"+address;
											foreignerSDKApiBack(cmd);
										}
										else {
											Log.d("Sina Author:", "" + status);
										}
									}
								});
					}					
					@Override
					public void onCancel(SHARE_MEDIA platform) {}					
					@Override
					public void onStart(SHARE_MEDIA platform) {	}					
					@Override
					public void onError(SocializeException e, SHARE_MEDIA platform) 
					{
						Toast.makeText(MainActivity.this, "", Toast.LENGTH_SHORT).show();
					}
				});
    		}
            else if(api.contains("QQ Login"))
            {
                loginController.doOauthVerify(this, SHARE_MEDIA.QQ, new SocializeListeners.UMAuthListener(){
					@Override
					public void onStart(SHARE_MEDIA platform) {
						Log.d("QQ Author:", "");	
					}
					@Override
					public void onError(SocializeException e, SHARE_MEDIA platform) {
						Log.d("QQ Author:", "");
						Toast.makeText(MainActivity.this, "", Toast.LENGTH_SHORT).show();}
					@Override
					public void onComplete(Bundle value, SHARE_MEDIA platform) {
						Log.d("QQ Author:", "");
						// Here the openid comes from the OAuth result bundle, copied to a final
						// local so the inner listener can read it, not from the profile map.
						final Bundle bundle=value;
						loginController.getPlatformInfo(MainActivity.this, SHARE_MEDIA.QQ, new SocializeListeners.UMDataListener() 
						{

							@Override
							public void onStart() {
							Log.d("QQ Author:", "\u83b7\u53d6\u5e73\u53f0\u6570\u636e\u5f00\u59cb...");
								}
							@Override
							public void onComplete(int status, Map<String, Object> info) 
							{
								if (status == 200&&info!=null) 
								{
									Object name=info.get("screen_name");
									String openid=bundle.getString("openid");
									Object address=info.get("profile_image_url");
						
									String cmd=SNS_LOGIN_SUCCESS+"QQ"+"@"+name+"@"+openid+"@"+address;
									foreignerSDKApiBack(cmd);
								}
								else
								{
								Log.d("QQ Author:", "\u83b7\u53d6\u7528\u6237\u6570\u636e\u9519\u8bef");
								}
							}
							});
						}
					@Override
					public void onCancel(SHARE_MEDIA platform) {
						Log.d("QQ Author:", "");
					}
					});
            }
            else if(api.contains("Sina Logout"))
            {
                // Removes the stored authorization for the platform; the result is only logged,
                // and nothing is sent back.
                loginController.deleteOauth(this, SHARE_MEDIA.SINA, new SocializeListeners.SocializeClientListener() {
					@Override
					public void onStart() {}
					@Override
					public void onComplete(int status, SocializeEntity entity) 
					{
						if (status == 200) {
						Log.d("BLE Debug:", "");
					    } else {
					    Log.d("BLE Debug:", "");
					   }
					}
					});
            	}
            else if(api.contains("Wechat Logout"))
            {
                loginController.deleteOauth(this, SHARE_MEDIA.WEIXIN, new SocializeListeners.SocializeClientListener() {
				@Override
				public void onStart() {}
				@Override
				public void onComplete(int status, SocializeEntity entity) 
				{
				if (status == 200) {
					Log.d("BLE Debug:", "");
				} else {
					Log.d("BLE Debug:", "");
				}}});
            	}
            else if(api.contains("QQ Logout"))
            {
            	loginController.deleteOauth(this, SHARE_MEDIA.QQ, new SocializeListeners.SocializeClientListener() {
            		@Override
            		public void onStart() {}
        			@Override
        			public void onComplete(int status, SocializeEntity entity) 
        			{
        				if (status == 200) {
        					Log.d("BLE Debug:","");
        				} else {
        					Log.d("BLE Debug:","");
        				}}});
            }
            else if(api.equals("check install"))
            {
            	// The reply packs two install flags, WeChat first and QQ second; for example,
            	// "device installed:1;0" means only the first client is installed.
            	String resp= "device installed:";
            	if(wxHandler.isClientInstalled())
            		resp+="1;";
            	else
            		resp+="0;";
            	if(qqSsoHandler.isClientInstalled())
            		resp+="1";
            	else
            		resp+="0";
            	foreignerSDKApiBack(resp);
            }
            else if(api.contains("Open Share:"))
            {
            	// The platform name is immediately followed by the image path, for example "Open
            	// Share:QQ/sdcard/a.png". "Wechat Circle" is tested before "Wechat" because it
            	// also contains that word, and substring assumes the name starts the text.
            	String platform = api.substring("Open Share:".length());	
             	if(platform.contains("QQ"))
            		{	
             			String path = platform.substring("QQ".length());
             			UMImage localImage = new UMImage(getApplicationContext(), 
            				BitmapFactory.decodeFile(path));
             			QQShareContent qqShareContent = new QQShareContent();
             			//set share image content
             			qqShareContent.setShareImage(localImage);
             			shareController.setShareMedia(qqShareContent);
             			performShare(SHARE_MEDIA.QQ);
            		}
             	else if(platform.contains("Wechat Circle"))
             	{
             		CircleShareContent circleMedia = new CircleShareContent();
             		String path = platform.substring("Wechat Circle".length());
             		UMImage localImage = new UMImage(getApplicationContext(), 
             				BitmapFactory.decodeFile(path));
             		circleMedia.setShareImage(localImage);
             		shareController.setShareMedia(circleMedia);
             		performShare(SHARE_MEDIA.WEIXIN_CIRCLE);	
             	}
             	else if(platform.contains("Wechat"))
                {
             		WeiXinShareContent weixinContent = new WeiXinShareContent();
             		String path = platform.substring("Wechat".length());
             		UMImage localImage = new UMImage(getApplicationContext(), 
             				BitmapFactory.decodeFile(path));
             		weixinContent.setShareImage(localImage);
             		shareController.setShareMedia(weixinContent);
             		performShare(SHARE_MEDIA.WEIXIN);
                }
            	else if(platform.contains("Sina"))
            	{
            		
            		String path = platform.substring("Sina".length());
            		SinaShareContent sinaShareContent = new SinaShareContent();      
       		        UMImage localImage = new UMImage(getApplicationContext(), 
       				BitmapFactory.decodeFile(path));
                    sinaShareContent.setShareImage(localImage);
                    shareController.setShareMedia(sinaShareContent);
                    performShare(SHARE_MEDIA.SINA);
            	}

            }
            
            
            else if(api.equals("show loginview"))
            		{
		// The positive button replies "user login"; the negative button only closes the dialog.
		AlertDialog.Builder builder=new AlertDialog.Builder(context);
		builder.setTitle("");
		builder.setMessage("\u4f60\u5c1a\u672a\u767b\u5f55\uff0c\u5c06\u65e0\u6cd5\u540c\u6b65\u4f60\u7684\u5237\u7259\u6210\u7ee9");
		builder.setPositiveButton("", new DialogInterface.OnClickListener() {										
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				foreignerSDKApiBack("user login");
			}
		});
		
		builder.setNegativeButton("", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}else if(api.equals("show disconnect alert"))
	{
		// A dialog with a single button that only closes it; nothing is sent back.
		AlertDialog.Builder builder=new AlertDialog.Builder(context);
		builder.setTitle("");
		builder.setNegativeButton("", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
		}
	
	   /**
	    * Shows a hospital popup above its marker; tapping the popup starts driving navigation from
	    * user_coord, or requests a location first if none exists. Text sizes are divided by the
	    * local width/720 factor, so a 1080 px screen gives 10 and 8.
	    */
	   private void showNavInfoWindow(HospitalBean b)
	   {
		   WindowManager wm = this.getWindowManager();
		   float scale = (float)(wm.getDefaultDisplay().getWidth()*1.0/720.0);
		   View popupView = View.inflate(this,R.layout.show_hospital_infopop,null);
		   TextView title = (TextView)popupView.findViewById(R.id.nav_title);
		   TextView addr = (TextView)popupView.findViewById(R.id.nav_addr);
		   title.setTextSize(15/scale);
		   addr.setTextSize(12/scale);
		   title.setText(b.name);
		   addr.setText(b.address);
		   LatLng ll = b.location;
		   Point p = mBaiduMap.getProjection().toScreenLocation(ll);
		   // The anchor moves 47 screen pixels up from the marker point before being converted
		   // back to a coordinate, so the popup sits above the icon.
		   p.y -= 47;
		   LatLng llInfo = mBaiduMap.getProjection().fromScreenLocation(p);
		   InfoWindow mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(
		    		popupView), llInfo, 0, new InfoWindow.OnInfoWindowClickListener(){
							
			@Override
			public void onInfoWindowClick() {
				// The bean is read from nav_marker rather than from b, so a tap navigates to
				// whatever the current nav marker is.
				HospitalBean info = (HospitalBean)nav_marker.getExtraInfo().get("info");
				NaviParaOption option = new NaviParaOption();
				// Without a location, the client starts and navGetLocation suppresses the one-time
				// recenter; the user has to tap again once a location result has arrived.
				if(user_coord==null)
				{
					Toast.makeText(MainActivity.this, "\u83b7\u53d6\u5f53\u524d\u4f4d\u7f6e\u4e2d...", Toast.LENGTH_LONG).show();
					mLocClient.start();
					navGetLocation = true;
				}
				else
				{
                    option.startPoint(user_coord);
                    option.startName("");
                    option.endName(info.name);
                    option.endPoint(info.location);
                    try {
                    	//open driving navigation in the Baidu Map app
                    	String intentString = "intent://map/direction?" +
                                "origin=latlng:"+user_coord.latitude+","+user_coord.longitude+"|name:\u6211\u7684\u4f4d\u7f6e" +
                                "&destination=latlng:"+info.location.latitude+","+info.location.longitude+"|name:"+info.name+
                                "&mode=driving" +
                                "&src=sampleapp#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end";
                        // Intent.getIntent parses the intent: URI form, so a malformed string
                        // throws URISyntaxException and shows a toast.
                        Intent intent = Intent.getIntent(intentString);
                        startActivity( intent ); 
                } catch (URISyntaxException e) {
                        Toast.makeText(MainActivity.this, "\u5bfc\u822a\u6253\u5f00\u5931\u8d25", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
				}
			}	
		});
		   mBaiduMap.showInfoWindow(mInfoWindow);
	   }
	   /**
	    * Posts the content last set on shareController to the given platform; the listener ignores
	    * the outcome, so nothing is sent back.
	    */
	   private void performShare(SHARE_MEDIA platform) {
			shareController.postShare(this, platform, new SocializeListeners.SnsPostListener() {
			
			@Override
			public void onStart() {
			}
			
			@Override
			public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
			}
			});
	}
	   /**
	    * Answers the enable-Bluetooth request with "Did Open BlueTooth:" or "Deny Open
	    * BlueTooth:". Any other request code goes to the SSO handler registered for it, which
	    * completes the OAuth login flows.
	    */
	   @Override
	   public void onActivityResult(int requestCode, int resultCode, Intent data)
	   {
		   super.onActivityResult(requestCode, resultCode, data);
		   switch (requestCode) 
		   {
		   case REQUEST_ENABLE_BT:
           if (resultCode == RESULT_OK) {
        	   Toast.makeText(this, "Bluetooth has turned on ", Toast.LENGTH_SHORT).show();
           		foreignerSDKApiBack("Did Open BlueTooth:");
           		
           } else {

               // User did not enable Bluetooth or an error occurred
               Log.d(Tag, "BT not enabled");
               foreignerSDKApiBack("Deny Open BlueTooth:");
               
           }
           break;
		   default:
		   UMSsoHandler ssoHandler = loginController.getConfig()
					.getSsoHandler(requestCode);
			if (ssoHandler != null) {
				ssoHandler.authorizeCallBack(requestCode, resultCode, data);
			}
			break;
			}
	   }
	   
		/**
		 * Created in onCreate; the WeChat and QQ handlers also answer the "check install" command.
		 */
		private UMQQSsoHandler qqSsoHandler = null;
		private UMWXHandler wxHandler = null;
		private UMWXHandler wxCircleHandler = null;
		UMSocialService loginController = null;
		UMSocialService shareController = null;
	   
	/**
	 * A POI overlay that also reports taps as "click poi:index", where index is the position
	 * within the drawn result page; returning true marks the tap as handled.
	 */
	private class MyPoiOverlay extends PoiOverlay
	{

		public MyPoiOverlay(BaiduMap baiduMap)
		{
			super(baiduMap);
		}
		@Override
		public boolean onPoiClick(int index)
		{
			super.onPoiClick(index);
			String output = "click poi:"+index;
			foreignerSDKApiBack(output);
			return true;
		}

	}
	
	/**
	 * Hospital record built from id@name@address@lat@lng fields. Arrays shorter than 5 throw
	 * ArrayIndexOutOfBoundsException, and non-numeric coordinates throw NumberFormatException. It
	 * is stored in marker Bundles under "info", which is why it is Serializable.
	 */
	class HospitalBean implements Serializable
	 {
		 public String id;
		 public String name;
		 public String address;
		 public LatLng location;
		 HospitalBean(String[] data)
		 {
			 id = data[0];
			 name = data[1];
			 address = data[2];
			 location = new LatLng(Double.parseDouble(data[3]),
					 Double.parseDouble(data[4]));
		 }
	 }
    
/**
 * Receives results from mLocClient and routes them by getLocationType. Both handled modes stop the
 * client after a usable result, so each start produces one handled result.
 */
public class MyLocationListener implements BDLocationListener
{
	@Override
	public void onReceiveLocation(BDLocation location)
	{
		if (getLocationType == 0)
		{
			// A null result or an unbuilt map returns early without stopping the client, so it
			// keeps reporting at its scan span.
			if (location == null || mMapView == null)
				return;
			// Accuracy is the result's radius and direction is a fixed 100; the map's location
			// layer draws this data.
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);
			user_coord = new LatLng(location.getLatitude(),
					location.getLongitude());
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(user_coord);

			isBackUserLocation = false;
			
			 // Only the first result recenters the map, and not when the result was requested for
			 // navigation.
			 if(doItOnlyOneTime&&!navGetLocation)
	         {
	         	mBaiduMap.animateMapStatus(u);
	         	isUserLocated = false;
	         	doItOnlyOneTime = false;
	         }
			
			mLocClient.stop();
			isLocated = true;
			// While isGettingLocation is false, the position is reported as "user coord:lat,lng",
			// for example "user coord:30.2,120.1".
			if(!isGettingLocation)
			{
				String response = "user coord:";
				response += Double.toString(user_coord.latitude);
				response += ",";
				response += Double.toString(user_coord.longitude);
				foreignerSDKApiBack(response);
			}
		}
		else if (getLocationType == 1)
		{
			if (location != null)
			{
				// Stops after one result and hands it to reverse geocoding, whose reply prefix
				// depends on isGettingLocation.
				mLocClient.stop();
				user_coord = new LatLng(location.getLatitude(),
						location.getLongitude());
				getAddressByLatlng(user_coord);
			}
		}
	}
	public void onReceivePoi(BDLocation poiLocation)
	{}

}


/**
 * Opens a progress dialog that outside touches do not close, then starts downloadApp. The neutral
 * button closes the dialog and sets isCancel, which the worker checks before each write.
 */
private void showDownloadDialog()
{		
	View view=LayoutInflater.from(context).inflate(R.layout.download, null);
	
	mProgress=(ProgressBar)view.findViewById(R.id.progressBar);
	AlertDialog.Builder builder=new AlertDialog.Builder(context);
	builder.setTitle("\u8f6f\u4ef6\u7248\u672c\u66f4\u65b0");
	builder.setView(view);
	builder.setNeutralButton("", new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			isCancel=true;
		}
	});
	dialog=builder.create();
	dialog.setCanceledOnTouchOutside(false);
	dialog.show();
	
	isCancel=false;
	downloadApp();
}

/**
 * Downloads the update package from download_url into FILE_NAME.
 */
private void downloadApp() {
	// Runs on a new thread. Progress and completion reach the main thread as handler messages, and
	// any exception only prints a trace, leaving the dialog open.
	new Thread(new Runnable()
	{
		@Override
		public void run()
		{
			InputStream in = null;
			FileOutputStream out = null;
			HttpURLConnection conn = null;
			
			try
			{
				URL url = new URL(download_url);
				conn = (HttpURLConnection) url.openConnection();
				conn.connect();
				// getContentLength returns -1 when the length is unknown; the loop then cannot
				// finish by size and ends with the stream.
				long fileLength = conn.getContentLength();
				in = conn.getInputStream();
				
				File filePath = new File(FILE_PATH);
				if (!filePath.exists())
				{
					filePath.mkdir();
				}
				//down load application
				out = new FileOutputStream(new File(FILE_NAME));
				byte[] buffer = new byte[1024];
				int len = 0;
				long readedLength = 0L;
				
				while ((len = in.read(buffer)) != -1)
				{
					if (isCancel == true)
					{
						break;
					}
					out.write(buffer, 0, len);
					readedLength += len;
					// For example, 512000 of 2048000 bytes gives 25. With an unknown length the
					// ratio is negative.
					curProgress = (int) (((float) readedLength / fileLength) * 100);
					handler.sendEmptyMessage(UPDATE_TOKEN);
					// With a known length, the last chunk dismisses the dialog and asks the
					// handler to install; the fileLength >= 0 check keeps the unknown-length case
					// out.
					if (readedLength >= fileLength && fileLength >= 0)
					{
						dialog.dismiss();
						handler.sendEmptyMessage(INSTALL_TOKEN);
						
						break;
					}
				}
				// After a cancel, len still holds the last positive read, so the unknown-length
				// finish below is skipped and no install is requested.
				out.flush();
				//no content length: the download ends with the stream
				if (fileLength < 0 && len == -1)
				{
					dialog.dismiss();
					handler.sendEmptyMessage(INSTALL_TOKEN);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				// Streams and connection are released in finally whatever happened, and each close
				// has its own try so one failure does not skip the rest.
				try
				{
					if (out != null)
					{
						out.close();
					}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			
			try
			{
				if (in != null)
				{
					in.close();
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}

			if (conn != null)
			{
				conn.disconnect();
			}
		}
	}
	}).start();
}

/**
 * Runs on the main thread through INSTALL_TOKEN. It opens the package installer only when the
 * downloaded file exists and isSignedAsInstalledApp accepts it; otherwise nothing happens.
 */
private void installApp()
{
	File appFile = new File(FILE_NAME);
	if (appFile.exists() && isSignedAsInstalledApp(appFile))
	{
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse("file://" + appFile.toString()),
		"application/vnd.android.package-archive");
		context.startActivity(intent);
	}
}

/**
 * Returns true only when the archive parses, carries at least one signature, has this app's
 * package name, and its signature array equals the installed app's element by element in order.
 * Any lookup failure returns false.
 */
private boolean isSignedAsInstalledApp(File apk)
{
	PackageManager pm = context.getPackageManager();
	PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
	if (archive == null || archive.signatures == null || archive.signatures.length == 0
			|| !context.getPackageName().equals(archive.packageName))
	{
		return false;
	}
	try
	{
		PackageInfo own = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
		return Arrays.equals(own.signatures, archive.signatures);
	}
	catch (PackageManager.NameNotFoundException e)
	{
		return false;
	}
}

/**
 * Uses the same worker loop as downloadApp, but with text_isCancel, text_curProgress, textdialog
 * and the UPDATE_TEXT and FINISH_TEXT messages; the source URL is fixed.
 */
private void downloadText(final String savepath)
{ 
	new Thread(new Runnable()
	{
		@Override
		public void run()
		{
			InputStream in = null;
			FileOutputStream out = null;
			HttpURLConnection conn = null;
			
			try
			{
				URL url = new URL("http://downloads.example/1.ttf");
				conn = (HttpURLConnection) url.openConnection();
				conn.connect();
				long fileLength = conn.getContentLength();
				in = conn.getInputStream();
				
				File filePath = new File(savepath);
				if (!filePath.exists())
				{
					filePath.mkdir();
				}
				out = new FileOutputStream(new File(savepath+""));
				byte[] buffer = new byte[1024];
				int len = 0;
				long readedLength = 0L;
				
				while ((len = in.read(buffer)) != -1)
				{
					if (text_isCancel == true)
					{
						break;
					}
					out.write(buffer, 0, len);
					readedLength += len;
					text_curProgress = (int) (((float) readedLength / fileLength) * 100);
					handler.sendEmptyMessage(UPDATE_TEXT);
					if (readedLength >= fileLength && fileLength >= 0)
					{
						textdialog.dismiss();
						handler.sendEmptyMessage(FINISH_TEXT);
						
						break;
					}
				}
				out.flush();
				//no content length: the download ends with the stream
				if (fileLength < 0 && len == -1)
				{
					textdialog.dismiss();
					handler.sendEmptyMessage(FINISH_TEXT);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				try
				{
					if (out != null)
					{
						out.close();
					}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			
			try
			{
				if (in != null)
				{
					in.close();
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}

			if (conn != null)
			{
				conn.disconnect();
			}
		}
	}
	}).start();
}

/**
 * Treats a package as installed when its directory exists under /data/data; for example,
 * packageName "a.b" checks /data/data/a.b.
 */
private boolean isInstallByread(String packageName) 
{  
        return new File("/data/data/" + packageName).exists();  
}

/*
 ********************Show user function********************************
 */
	private Bitmap initUserView(int index)
	{
		// Renders a bare View with the l1 or l2 drawable into a bitmap and scales it by scale.
		// Measuring with UNSPECIFIED gives the drawable's own size, so 100x80 becomes 150x120 at
		// scale 1.5. Any other index sets no background.
		View addViewContent = new  View(getApplicationContext());
       
		if(index==0)
			addViewContent.setBackgroundResource(R.drawable.l1);
		else if(index==1)
			addViewContent.setBackgroundResource(R.drawable.l2);
		addViewContent.setDrawingCacheEnabled(true);

		addViewContent.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),  
		    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));  
		addViewContent.layout(0, 0, addViewContent.getMeasuredWidth(), addViewContent.getMeasuredHeight());  
		addViewContent.buildDrawingCache();  
		Bitmap cacheBitmap = addViewContent.getDrawingCache();  
		
        Matrix matrix = new Matrix();
        matrix.postScale(scale,scale);
        Bitmap resizeBmp = Bitmap.createBitmap(cacheBitmap,0,0,cacheBitmap.getWidth(),cacheBitmap.getHeight(),matrix,true);
		
		
		addViewContent.setVisibility(View.GONE);
		return resizeBmp;

	}
	
	
	
	/**
	 * Moves the map container up by the height reported through MGActivity; for example, 300 gives
	 * translationY -300, and 0 puts it back.
	 */
	@Override
	public void onHeightChanged(int height)
	{
		super.onHeightChanged(height);
		if(parentLayout != null)
			parentLayout.setTranslationY(-height);
	}

//Show place view
   @SuppressLint("InflateParams")
private Bitmap initShopView(String id,String name,float star)
   {
	   // Builds a shop marker image from the shop layout (name, five star icons and score),
	   // renders it to a bitmap and scales it by scale.
	   View addViewContent=LayoutInflater.from(context).inflate(R.layout.shop, null);
	   // Fixed pixel offsets applied to the name, the stars and, with an extra shift, the score.
	   float x=88.2f,y=2.3f;
	   //name
	   TextView name_text = (TextView)addViewContent.findViewById(R.id.name_text);
	   name_text.setText(name);
	   name_text.setTextColor(Color.rgb(102, 102, 102));
	   // Text sizes are divided by scale before the bitmap is scaled up by scale; for example,
	   // scale 1.5 gives 8.67.
	   name_text.setTextSize(13/scale);
	   name_text.setTranslationX(x);
	   
	   
	   ////5 star rate
	   int full_stars = (int)star;
	   
	   // Each star below full_stars gets the full icon, and the star at index full_stars gets the
	   // half icon when any fraction remains. So 3.5 gives full, full, full, half and a fifth star
	   // with no icon set, while 4.0 gives four full stars.
	   float fraction = star - full_stars;
	   boolean is_half = false;
	   if(fraction>0) is_half = true;
	   
	   ImageView star_view;
	   int num = 0;
       star_view = (ImageView)addViewContent.findViewById(R.id.star1);
       star_view.setTranslationX(x);
	   star_view.setTranslationY(y);
	   if(num<full_stars)
		   star_view.setBackgroundResource(R.drawable.full);
	   else if(num==full_stars)
	   {
		   if(is_half)
		   {
		   star_view.setBackgroundResource(R.drawable.half);
		   }
	   }
	   num++;
	   
       star_view = (ImageView)addViewContent.findViewById(R.id.star2);
       star_view.setTranslationX(x);
	   star_view.setTranslationY(y);
	   if(num<full_stars)
		   star_view.setBackgroundResource(R.drawable.full);
	   else if(num==full_stars)
	   {
		   if(is_half)
		   {
			   star_view.setBackgroundResource(R.drawable.half);
		   }
	   }
	   num++;
	   star_view = (ImageView)addViewContent.findViewById(R.id.star3);
	   star_view.setTranslationX(x);
	   star_view.setTranslationY(y);
	   if(num<full_stars)
		   star_view.setBackgroundResource(R.drawable.full);
	   else if(num==full_stars)
	   {
		   if(is_half)
		   {
			   star_view.setBackgroundResource(R.drawable.half);
		   }
	   }
	   num++;
	   
	   star_view = (ImageView)addViewContent.findViewById(R.id.star4);
	   star_view.setTranslationX(x);
	   star_view.setTranslationY(y);
	   if(num<full_stars)
		   star_view.setBackgroundResource(R.drawable.full);
	   else if(num==full_stars)
	   {
		   if(is_half)
		   {
			   star_view.setBackgroundResource(R.drawable.half);
		   }
	   }
	   num++;
	   
	   star_view = (ImageView)addViewContent.findViewById(R.id.star5);
	   star_view.setTranslationX(x);
	   star_view.setTranslationY(y);
	   if(num<full_stars)
		   star_view.setBackgroundResource(R.drawable.full);
	   else if(num==full_stars)
	   {
		   if(is_half)
		   {
			   star_view.setBackgroundResource(R.drawable.half);
		   }
	   }
	   
	   //score_text
	   TextView score_text = (TextView)addViewContent.findViewById(R.id.score_text);
	   score_text.setText(String.valueOf(star));
	   score_text.setTextColor(Color.rgb(234,134,13));
	   score_text.setTextSize(11/scale);
	   // The score sits to the right of the stars at x plus 9.45 px and 3.45 px up.
	   score_text.setTranslationX(x+42*0.225f);
	   score_text.setTranslationY(-3.45f);
	   
	   // Measure, layout and the drawing cache turn the detached view into a bitmap without adding
	   // it to any window.
	   addViewContent.setDrawingCacheEnabled(true);

		addViewContent.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),  
		    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));  
		addViewContent.layout(0, 0, addViewContent.getMeasuredWidth(), addViewContent.getMeasuredHeight());  
		addViewContent.buildDrawingCache();  
		Bitmap cacheBitmap = addViewContent.getDrawingCache();  
        Matrix matrix = new Matrix();
        matrix.postScale(scale,scale);
        Bitmap resizeBmp = Bitmap.createBitmap(cacheBitmap,0,0,cacheBitmap.getWidth(),cacheBitmap.getHeight(),matrix,true);
		addViewContent.setVisibility(View.GONE);
		return resizeBmp;
   }


	/**
	 * Hex-encodes each byte as two uppercase digits, masking with 0xFF so negative bytes are not
	 * sign-extended; for example, {0x0A, (byte)0xFF} gives "0AFF".
	 */
	private static String bytes2HexString(byte[] b) {
		String ret = "";
		for (int i = 0; i < b.length; i++) {
			String hex = Integer.toHexString(b[i] & 0xFF);
			if (hex.length() == 1) {
				hex = '0' + hex;
			}
			ret += hex.toUpperCase();
		}
		return ret;
	}
	
	
    
    
    /**
     * Sends the device an AT+DATE command with the seconds count as decimal text followed by a
     * newline, through ToBle.
     */
    public void SyncDateToBle()
    {
	Date now=new Date();
	//seconds since 2000-01-01 00:00 (UTC+8)
	long seconds=(now.getTime()/1000L)-946656000L;
	
	String command="AT+DATE "+Integer.toString((int)seconds)+"\n";
	ToBle(command);
    }
    
    /**
     * Writes the text as UTF-8 bytes to the RX characteristic through mService. Empty text is
     * skipped, and any exception, including one from an unbound service, is swallowed, so callers
     * see no error.
     */
    public void ToBle(String data)
    {
    	if(data.length()==0)
    		return;
    	try{
    		byte[] bytes=data.getBytes("UTF-8");
    		mService.writeRXCharacteristic(bytes);
        	}catch(Exception e){
        	
        		
        	}
    	
    }

    /**
     * Starts or stops LE scanning with the shared mLeScanCallback, fetching the adapter on first
     * use; mScanning records the last request.
     */
    private void scanLeDevice(final boolean enable)
    {
    	if (mBluetoothAdapter == null)
    		mBluetoothAdapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    	mScanning = enable;
    	if (enable)
    		mBluetoothAdapter.startLeScan(mLeScanCallback);
    	else
    		mBluetoothAdapter.stopLeScan(mLeScanCallback);
    }
    /**
     * Posted 2 s after services are discovered; it sends the date once and removes any other
     * queued copies of itself.
     */
    private Runnable syncDateTask = new Runnable() {
		
		public void run() {
			SyncDateToBle();
			
			delayHandler.removeCallbacks(syncDateTask);
		}
	};
	
	
	/**
	 * Created during activity construction, so it runs its tasks on the thread that built the
	 * activity.
	 */
	private Handler delayHandler = new Handler();
    //BLE callback

	private BluetoothAdapter.LeScanCallback mLeScanCallback =
    		new BluetoothAdapter.LeScanCallback() {
            // Work is posted with runOnUiThread so mLeDevices and the reply are handled on the UI
            // thread. Only a device not seen before triggers a reply, which lists every known
            // device as name@address joined by ';', for example "Discover BlueTooth:A@1;B@2".
            @Override
    		public void onLeScan(final BluetoothDevice device, final int rssi, byte[] scanRecord)
                {
            	runOnUiThread(new Runnable() {
            		@Override
            		public void run() {
            				if (!mLeDevices.contains(device)) {
            								mLeDevices.add(device);
            				Boolean first=true;
    						String key="Discover BlueTooth:";
    						for (Iterator<BluetoothDevice> iterator = mLeDevices.iterator(); iterator.hasNext();)
    						{
    							BluetoothDevice device = iterator.next();
    							
    							String devicename = device.getName();
    							
    							
    							// Devices without a name are logged and left out of the list sent
    							// back.
    							if (devicename != null&&devicename.contains(""))
    								
    							{
    								if (devicename == null || devicename.length() <= 0)
    									devicename = getString(R.string.unknown_device);
    								String deviceaddress = device.getAddress();
    								String node=devicename + "@" + deviceaddress;
    								if(!first)
    									key+=";";
    								key += node;
    								first = false;
    							}
    							else {
    								Log.d("BLE Debug:", "device name is null");
    								
    							}
    				    		
    							}
    						// The reply goes out only when at least one named device was appended
    						// after the prefix.
    						if(key.length()>"Discover BlueTooth:".length())
    							foreignerSDKApiBack(key);
            			}
            		}
            	});
                }
               };
    
       /**
        * Same encoding as bytes2HexString, built in a StringBuffer; for example, {0x01,
        * (byte)0xAB} gives "01AB".
        */
       public final String bytesToHexString(byte[] bArray) {
           StringBuffer sb = new StringBuffer(bArray.length);
           String sTemp;
           for (int i = 0; i < bArray.length; i++) {
               sTemp = Integer.toHexString(0xFF & bArray[i]);
               if (sTemp.length() < 2)
                   sb.append(0);

               sb.append(sTemp.toUpperCase());

          }
    return sb.toString();
}

    /**
     * The main-thread end of the download workers: progress messages update the bars,
     * INSTALL_TOKEN calls installApp, and FINISH_TEXT replies "text finish".
     */
    private final Handler handler = new Handler() 
    {
    	
    	@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			//update APP
			case UPDATE_TOKEN:
				mProgress.setProgress(curProgress);
				break;
			//show install solution
			case INSTALL_TOKEN:
				installApp();
				break;
			//update text
			case UPDATE_TEXT:
				m_textProgress.setProgress(text_curProgress);
				break;
			case FINISH_TEXT:
				foreignerSDKApiBack("text finish");
	            break;	
	            default:
				break;
			}
		}
    	
    	
       
    };

    /**
     * Receives the BLEService bound in service_init. If initialize fails, the activity finishes;
     * losing the service sets mService to null.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {
      public void onServiceConnected(ComponentName className, IBinder rawBinder)
       {
           mService = ((BLEService.LocalBinder) rawBinder).getService();
           Log.d(Tag, "onServiceConnected mService= " + mService);
         
           if (!mService.initialize()) {
               Log.e(Tag, "Unable to initialize Bluetooth");
               finish();
           }

      }
      public void onServiceDisconnected(ComponentName classname)
       {
           mService = null;
      }
  };
  
  private Handler mHandler = new Handler() {
      @Override
      //Handler events that received from UART service 
      public void handleMessage(Message msg) {
     
      }
  };

  /**
   * Local broadcasts from the BLE service drive the connect handshake. Service discovery enables
   * TX notifications and schedules the date sync, the first matching data confirms the connection,
   * and all later data is sent back as hex.
   */
  private final BroadcastReceiver UARTStatusChangeReceiver = new BroadcastReceiver() {
      public void onReceive(Context context, Intent intent)
       {
          String action = intent.getAction();
         //*********************//
         if (action.equals("com.nordicsemi.nrfUART.ACTION_GATT_CONNECTED")) 
         	{
         	}
         
      //*********************//
         if (action.equals("com.nordicsemi.nrfUART.ACTION_GATT_DISCONNECTED")) 
         {
        	 // A disconnect is reported only for a connection that had been confirmed, and the
        	 // confirmation is then cleared.
        	 if(bDevice==mDevice&&bDevice!=null)
        	 {
	 			 bDevice=null;
	 			foreignerSDKApiBack("Did Disconnect BlueTooth:");
	 			
        	 }
        	
         }
         
       //*********************//
         if (action.equals("com.nordicsemi.nrfUART.ACTION_GATT_SERVICES_DISCOVERED")) 
         {
        	 
        	 // Notifications must be on before the device can answer the date command that goes
        	 // out 2 s later.
        	 mService.enableTXNotification();

        	 
        	 runOnUiThread(new Runnable() {
                 public void run() 
                 		{
                	 
  
                     Log.d(Tag, "services discovered, start sending AT+Date");
                     delayHandler.postDelayed(syncDateTask, 2000);
                     
                 }
        	 });                 
         	}
     //*********************   
        if (action.equals("com.nordicsemi.nrfUART.ACTION_DATA_AVAILABLE")) 
        	{

                 final byte[] txValue = intent.getByteArrayExtra("com.nordicsemi.nrfUART.EXTRA_DATA");
                 
               try {
            	   
            	   /**
            	    * *****Parse Data*****               
            	    */
					String text = new String(txValue, "UTF-8");
                   // The answer to AT+DATE is recognized by containing curDateTime. The first
                   // match while bDevice differs from mDevice sets bDevice and replies "Did
                   // Connect BlueTooth:" plus the address.
                   final String curDateTime = new SimpleDateFormat("").format(new Date());
                   String address="";
                   if (mDevice!=null)
                		   address=  mDevice.getAddress();
                 
                   
                   if (text.contains(curDateTime)&&bDevice!=mDevice) 
                   {
                 	  bDevice= mDevice;
                       Log.d(Tag, "finished syn date...");
                 	  foreignerSDKApiBack("Did Connect BlueTooth:"+address);  
                   }
                   else
                   {
                 	  // Any other payload goes back as uppercase hex; for example, bytes 0x4F 0x4B
                 	  // give "Recv BlueTooth:4F4B".
                 	  String backdata=bytes2HexString(txValue);
                 	  foreignerSDKApiBack("Recv BlueTooth:"+backdata);  
                 	  
                   }
               	}
               catch (Exception e) 
               {	      		foreignerSDKApiBack("Recv Data Exception:");
                   Log.e(Tag, e.toString());
               }
         }
     //*********************//

         if (action.equals("com.nordicsemi.nrfUART.DEVICE_DOES_NOT_SUPPORT_UART"))
         {
        	  // A device without the UART service is disconnected at once, and nothing is sent
        	  // back.
        	  Log.e("", "Device doesn't support UART. Disconnecting");
             mService.disconnect();
         }
     }
  };

  /**
   * Binds BLEService with BIND_AUTO_CREATE and registers the UART receiver with
   * LocalBroadcastManager, so only broadcasts sent through that manager in this process arrive;
   * onDestroy undoes both.
   */
  private void service_init() {
      Intent bindIntent = new Intent(this, BLEService.class);
      bindService(bindIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
  
      LocalBroadcastManager.getInstance(this).registerReceiver(UARTStatusChangeReceiver, makeGattUpdateIntentFilter());
  }
    /**
     * Lists the five actions UARTStatusChangeReceiver handles.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
          final IntentFilter intentFilter = new IntentFilter();
          intentFilter.addAction("com.nordicsemi.nrfUART.ACTION_GATT_CONNECTED");
          intentFilter.addAction("com.nordicsemi.nrfUART.ACTION_GATT_DISCONNECTED");
          intentFilter.addAction("com.nordicsemi.nrfUART.ACTION_GATT_SERVICES_DISCOVERED");
          intentFilter.addAction("com.nordicsemi.nrfUART.ACTION_DATA_AVAILABLE");
          intentFilter.addAction("com.nordicsemi.nrfUART.DEVICE_DOES_NOT_SUPPORT_UART");
          return intentFilter;
    }
	  /**
	   * Hides the map and its container, then replies "finish hide map:" plus the id; for example,
	   * id 3 gives "finish hide map:3".
	   */
	  private void mapSnapshot(String mapId)
	{
		parentLayout.setVisibility(View.INVISIBLE);
		mMapView.getChildAt(0).setVisibility(View.INVISIBLE);
		String reply="finish hide map:"+mapId;
		//call js about map snapshot
		foreignerSDKApiBack(reply);
	}
	  
	/**
	 * Builds the map only while mMapView is null. Later calls with other bounds change nothing,
	 * and resizing is done by "Show BaiduMap:".
	 */
	public void createBaiduMap(float x,float y,float w,float h,boolean initialized)
	{
		if(mMapView==null)
		{
			initBaiduMap((int)x,(int)y,(int)w, (int)h,initialized);
		}
	}
	/**
	 * Creates the container at x,y with size w by h, the map inside it at a fixed start point and
	 * zoom 17, and the overlay widgets: locate button, search field, hint, current-place label and
	 * center image. Everything starts hidden until "Show BaiduMap:".
	 */
	@SuppressLint("NewApi")
	private void initBaiduMap(int x,int y,int w,int h,boolean initialized)
	{
		parentLayout = new FrameLayout(getApplicationContext());
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w, h);
        params.gravity = Gravity.TOP;
        params.leftMargin = x;
        params.topMargin = y;
        // addContentView lays the container over the existing content instead of replacing it.
        this.addContentView(parentLayout, params);
        float zoomLevel = 17.0f;
        FrameLayout.LayoutParams map_Params = new FrameLayout.LayoutParams(w, h);
        map_Params.gravity = Gravity.TOP;
        map_Params.leftMargin = 0;
        map_Params.topMargin = 0;
        select_params = map_Params;
        LatLng p = new LatLng(30.281299,120.119369);
        
        BaiduMapOptions options = new BaiduMapOptions();
        MapStatus map_status = new MapStatus.Builder().target(p).zoom(zoomLevel).build();
        options.mapStatus(map_status);
        options.scaleControlEnabled(false);
        options.zoomControlsEnabled(false);
        mMapView = new MapView(this,options);
        parentLayout.addView(mMapView,map_Params);
        mBaiduMap = mMapView.getMap();
        // initListener needs mBaiduMap, so it runs only after getMap.
        initListener();
        
        //force map to overlay webview
        GLSurfaceView glview = (GLSurfaceView)mMapView.getChildAt(0);
        if(glview!=null)
        	glview.setZOrderMediaOverlay(true);

        
        // The locate button is a square of 60 px times scale, pinned to the bottom right; for
        // example, w 720 at scale 1 gives translationX 655 and a 10 px lift.
        FrameLayout.LayoutParams loc_Params = new FrameLayout.LayoutParams((int)(60.0f*scale), (int)(60.0f*scale));
        loc_Params.gravity = Gravity.BOTTOM;
        locButton = new Button(getApplicationContext());
        parentLayout.addView(locButton,loc_Params);
        locButton.setBackgroundResource(R.drawable.back);
        locButton.setTranslationX((float)(w-60.0*scale-5.0));
        locButton.setTranslationY(-10.0f);
        locButton.setVisibility(View.VISIBLE);
        locButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Before any location result, a press starts the client. Afterwards it stops the
				// client and recenters, clearing isBackUserLocation so the resulting map move is
				// not counted as a user move.
				isUserLocated = true;
				if(!isLocated)
				{
					mLocClient.start();
				}
				else
				{
					mLocClient.stop();
					isBackUserLocation = false;
					MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(user_coord);
	                mBaiduMap.animateMapStatus(u);
				}
			}
		});
        parentLayout.setVisibility(View.INVISIBLE);
	    mMapView.getChildAt(0).setVisibility(View.INVISIBLE);
		//create edit text at the top of mapview
		FrameLayout.LayoutParams search_Params = new FrameLayout.LayoutParams((int)(w*0.9), (int)(w*0.9*77.0/712.0));
        // The search box is 90% of the width with a 77:712 height ratio; for example, w 720 gives
        // 648 by 70 at left 36 and top 14.
        search_Params.gravity = Gravity.TOP;
        search_Params.leftMargin = (int)(w*0.05);
        search_Params.topMargin = (int)(w*0.02);
		searchField = new EditText(getApplicationContext());
		parentLayout.addView(searchField,search_Params);
		searchField.setBackgroundResource(R.drawable.s);
		searchField.setText("");
		searchField.setTextColor(Color.rgb(179, 179, 179));
		searchField.setTextAlignment(EditText.TEXT_ALIGNMENT_CENTER);
		searchField.setGravity(Gravity.CENTER);
		searchField.setSingleLine();
		searchField.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count)
			{
				// Each edit reports the text as "Field Content:" while it is non-empty; clearing
				// it reports "Search Content:" with nothing after.
				if (s.toString().length() > 0)
				{
					hint_label.setVisibility(View.INVISIBLE);
					String content = "Field Content:";
					content += s.toString();
					foreignerSDKApiBack(content);

				}
				else
				{
					hint_label.setVisibility(View.VISIBLE);
					String content = "Search Content:";
					content += "";
					foreignerSDKApiBack(content);
					
					
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
			}
		});
		// The keyboard's search key hides the keyboard and sends "Search Content:" with the full
		// text; other editor actions return false and get default handling.
		searchField.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		searchField.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event)
			{
				if(actionId == EditorInfo.IME_ACTION_SEARCH)
				{
				 //hide the keyboard and send the search text
			    InputMethodManager imm = (InputMethodManager)getSystemService(
			    INPUT_METHOD_SERVICE); 
			    imm.hideSoftInputFromWindow
			    (searchField.getWindowToken(), 0);        
			    String content = "Search Content:";
				content += searchField.getText();
				foreignerSDKApiBack(content);
				return true;
				}

				return false;
			}
		});
        mBaiduMap.getUiSettings().setCompassEnabled(false);
		// The hint label covers 55% of the search box height and starts 22.5% down; for example, a
		// 70 px box at top 14 gives a 38 px label at top 29.
		FrameLayout.LayoutParams hint_Params = new FrameLayout.LayoutParams(search_Params.width, 
				(int)(search_Params.height*0.55));
        hint_Params.gravity = Gravity.TOP;
        hint_Params.leftMargin = search_Params.leftMargin;
        hint_Params.topMargin = (int)(search_Params.topMargin+search_Params.height*0.225);
        hint_label = new TextView(getApplicationContext());
        parentLayout.addView(hint_label,hint_Params);
        hint_label.setText("");
        hint_label.setTextColor(Color.rgb(179, 179, 179));
        hint_label.setGravity(Gravity.CENTER);
        hint_label.setTextSize(12f);
        
        // The current-place label has the hint's size and is shifted right by 2% of w and down by
        // 10 px plus 45% of the box height.
        FrameLayout.LayoutParams current_Params = new FrameLayout.LayoutParams(search_Params.width, 
				(int)(search_Params.height*0.55));
        current_Params.gravity = Gravity.TOP;
        current_label = new TextView(getApplicationContext());
        
        parentLayout.addView(current_label,current_Params);
        current_label.setTranslationX((float)(w*0.02));
        current_label.setTranslationY((float)(10+search_Params.height*0.45));
        current_label.setText("");
        current_label.setTextSize(15);
        current_label.setGravity(Gravity.CENTER);
        current_label.setTextColor(Color.rgb(102,102,102));
        //*********
        FrameLayout.LayoutParams location_param = new FrameLayout.LayoutParams(
                (int)(234.0f*scale), (int)(154.0*scale));
        // The center image is 234 by 154 px times scale, centered horizontally with its bottom
        // edge on the map's vertical middle; it starts hidden.
        location_param.gravity = Gravity.TOP;
        
        location_image = new ImageView(getApplicationContext());
        parentLayout.addView(location_image,location_param);
        location_image.setTranslationX((float)((w-234.0f*scale)/2.0));
        location_image.setTranslationY((float)(h/2.0-154.0*scale));
        location_image.setBackgroundResource(R.drawable.l1);
        location_image.setVisibility(View.INVISIBLE);
	}
    
    /**
     * Receives the map SDK's permission-check and network error broadcasts registered in onCreate
     * and only logs the action.
     */
    public class SDKReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String s = intent.getAction();
            Log.d("", "action: " + s);
            if(s.equals(SDKInitializer.SDK_BROADTCAST_ACTION_STRING_PERMISSION_CHECK_ERROR)){
            	Log.d("", "");
            } else if (s.equals(SDKInitializer.SDK_BROADCAST_ACTION_STRING_NETWORK_ERROR)) {
            	Log.d("", "");
            }
        }
    }
    
    /**
     * Turns on the map's location layer, creates the location client unless "get location" already
     * has, and installs the map listeners: marker taps open info windows, and map-status changes
     * drive select mode and the locate button.
     */
    private void initListener()
    {
        mBaiduMap.setMyLocationEnabled(true);
		if(mLocClient==null)
		{
			mLocClient = new LocationClient(getApplicationContext());
			mMyLocationListener = new MyLocationListener();
			mLocClient.registerLocationListener(mMyLocationListener);
			LocationClientOption option = new LocationClientOption();
	        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
	        option.setCoorType("");
	        option.setScanSpan(1000);
	        option.setIsNeedAddress(true);
	        mLocClient.setLocOption(option);
		}
    	// The location layer draws user_bitmap as its icon, with a null mode and direction display
    	// off.
    	mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(null, false, user_bitmap));
    	
    	mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener()
		{
			@Override
			public boolean onMarkerClick(Marker m)
			{
				// A tap on the nav marker reopens its navigation window. Hospital markers with a
				// bean under "info" get a simple popup whose tap replies with the bean's id, and
				// other markers do nothing here.
				if(m==nav_marker)
				{
					HospitalBean  bean =(HospitalBean)nav_marker.getExtraInfo().get("info");	
				    showNavInfoWindow(bean);
				}
				else if(m.getExtraInfo()!=null&&m.getExtraInfo().get("info")!=null)
				{
					final HospitalBean info =(HospitalBean)m.getExtraInfo().get("info");
				    TextView location = new TextView(MainActivity.this.getApplicationContext());
				    location.setBackgroundResource(R.drawable.poipop);
				    location.setTextColor(Color.WHITE);
				    location.setPadding(30, 20, 30, 50);
				    location.setText(info.name + "\n" +info.address);
				    LatLng ll = m.getPosition();
					Point p = mBaiduMap.getProjection().toScreenLocation(ll);
					// Same 47-pixel upward shift as the navigation window, so the popup sits above
					// the marker.
					p.y -= 47;
					LatLng llInfo = mBaiduMap.getProjection().fromScreenLocation(p);
					InfoWindow mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(
					    		location), llInfo, 0,new InfoWindow.OnInfoWindowClickListener(){
											
							@Override
							public void onInfoWindowClick() {
								foreignerSDKApiBack(""+info.id);
							}
							
						});
						mBaiduMap.showInfoWindow(mInfoWindow);
				}

				return false;
			}
		});
    	          
    	 mBaiduMap.setOnMapTouchListener(new BaiduMap.OnMapTouchListener()
         {
			@Override
			public void onTouch(MotionEvent event)
			{
				if(isUserLocated)
				{
					
				}
			}
         });
    	 
    	 mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
             public void onMapClick(LatLng point) {
            	
             }

             public boolean onMapPoiClick(MapPoi mapPoi) {
            	 return false;
             }
        });
    	 mBaiduMap.setOnMapLongClickListener(new BaiduMap.OnMapLongClickListener() {
             public void onMapLongClick(LatLng point) {
             }
        });
    	mBaiduMap.setOnMapDoubleClickListener(new BaiduMap.OnMapDoubleClickListener() {
            public void onMapDoubleClick(LatLng point) {
            	Log.d("map:","===========double click===========");
            }
       });
			   mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener(){
					@Override
					public void onMapStatusChange(MapStatus status) 
					{
					
					}
					@Override
					public void onMapStatusChangeFinish(MapStatus status) {
		            	// At the end of each map move, the new center is reverse-geocoded while
		            	// the select pin exists. After a location result, the first move following
		            	// a recenter by code only resets isBackUserLocation, and later moves show
		            	// locButton.
		            	if(location_marker!=null)
		            	{
		            		
		            	}
			            LatLng mLatLng = status.target;
			            if(select_view!=null)
			            	getAddressByLatlng(mLatLng);
			            if(isLocated)
			            {
			            	if(!isBackUserLocation)
			            	{
			            		isBackUserLocation = true;
			            	}
			            	else
			            	{
			            		locButton.setVisibility(View.VISIBLE);
			            	}
			            }

					}
	
					@Override
					public void onMapStatusChangeStart(MapStatus status) 
					{
						if(location_marker!=null)
						{
							location_marker.setVisible(false);
						}
					}
		     });
							 
    }
    
	/**
	 * Forward-geocodes city and address. On success it replies "Get Location by Addr rec:lat@lng";
	 * failure or an empty result sends nothing. A new GeoCoder is made for every call.
	 */
	private void getLocationByAddress(String city,String addr)
	{
		GeoCoder geoSearch = GeoCoder.newInstance();           
		
		OnGetGeoCoderResultListener geoCodeListener = new OnGetGeoCoderResultListener(){             
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result){              
			}             
			public void onGetGeoCodeResult(GeoCodeResult result) {   
				if(result != null && result.error == SearchResult.ERRORNO.NO_ERROR){               
					LatLng loc = result.getLocation();
					String response = "Get Location by Addr rec:";
					response +=  Double.toString(loc.latitude);
					response += "@";
					response += Double.toString(loc.longitude);
					foreignerSDKApiBack(response);
				}
			}         
		};         
		
		geoSearch.setOnGetGeoCodeResultListener(geoCodeListener);        
		
		GeoCodeOption option = new GeoCodeOption().city(city).address(addr);
		
		geoSearch.geocode(option);
	}
	
	/**
	 * Reverse-geocodes l and replies lat#lng#poi#address. The prefix is "get location rec:" for a
	 * pending get-location request, which is then cleared, and "select location rec:" otherwise.
	 * poi is the first nearby POI's name or nothing when the list is empty, and failures send
	 * nothing.
	 */
	private void getAddressByLatlng(LatLng l)
	{
	// The listener reads this final copy, so the reply carries the requested coordinate rather
	// than one taken from the result.
	final LatLng loc = l;		           
		GeoCoder geoSearch = GeoCoder.newInstance();             
		OnGetGeoCoderResultListener geoCodeListener = new OnGetGeoCoderResultListener() {                 
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {                      
				if (result == null|| result.error != SearchResult.ERRORNO.NO_ERROR) 
				{                          
	                return;                 
	          }
	            List<PoiInfo> tmpInfos = result.getPoiList();   
	            	String api;
	            	String point_name = "";
	            	if(tmpInfos.size()>0)
	            	{
	            		point_name = tmpInfos.get(0).name;
	            	}
	            	if(isGettingLocation)
	            	{
	            		api= "get location rec:";
	            		isGettingLocation = false;
	            	}
	            	else
	            	{
	            		api = "select location rec:";
	            	}
	            	api+=Double.toString(loc.latitude);
	                api+="#";
	                api+=Double.toString(loc.longitude);
	                api+="#";
	                api += point_name;
	                api+="#";
	                api+=result.getAddress();
	                foreignerSDKApiBack(api);
	          }             
	        @Override           
	        public void onGetGeoCodeResult(GeoCodeResult result) 
	        {}
		};            
		geoSearch.setOnGetGeoCodeResultListener(geoCodeListener);                 
		geoSearch.reverseGeoCode((new ReverseGeoCodeOption()).location(l)); 
        select_coord = l;
	}

/**
 * Tears down in this order: analytics, the SDK error receiver, the location client, the map (with
 * the location layer turned off before MapView.onDestroy), the UART receiver, the service binding,
 * and finally the service. The UART unregister is wrapped so a failure there does not stop the
 * rest.
 */
@Override
protected void onDestroy()
{
	MobclickAgent.onKillProcess(this);
	unregisterReceiver(mReceiver);
	super.onDestroy();
	if (mLocClient != null) 
	{
		mLocClient.stop();
	}
	if(mMapView!=null)
	{
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		mMapView = null;
	}
	try
    {
  	   LocalBroadcastManager.getInstance(this).unregisterReceiver(UARTStatusChangeReceiver);
    } 
    catch (Exception ignore)
    {
        Log.e("BLE Debug:", ignore.toString());
    } 
    unbindService(mServiceConnection);
    if(mService!=null)
    {
    mService.disconnect();
    mService.stopSelf();
    }
    mService= null;
}

/**
 * MapView needs resume and pause forwarded from the activity; analytics sessions are tracked
 * alongside.
 */
@Override
protected void onResume()
{
	super.onResume();
	if(mMapView!=null)
		mMapView.onResume();
	MobclickAgent.onResume(this);
}

@Override
protected void onPause() 
{
	super.onPause();
	if(mMapView!=null)
		mMapView.onPause();
	MobclickAgent.onPause(this);
}
	/**
	 * Declared native, so a library exporting the matching symbol must be loaded before any call,
	 * or UnsatisfiedLinkError is thrown.
	 */
	public static native void didFinishSnapShot(byte[] path,int token);
	
}
