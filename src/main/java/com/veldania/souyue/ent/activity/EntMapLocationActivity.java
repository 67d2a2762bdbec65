/*
 * Shows one store on an AMap map and plans a route to it from the device's current position.
 * onResume builds the map once, turns on location fixes through the LocationSource callbacks, and
 * starts a worker thread that finds the store's coordinates, either from the LocationBean's
 * lat/lng or by geocoding its address. handler then places the store marker and animates the
 * camera. Tapping that marker's info window, once a fix is in myLatLng, starts a route search on
 * another thread, and routeHandler draws the first route through a RouteOverlay. The prev/next
 * buttons step through the overlay and swap their backgrounds to show which direction is still
 * open.
 */
package com.veldania.souyue.ent.activity;

import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.search.core.AMapException;
import com.amap.api.search.core.LatLonPoint;
import com.amap.api.search.geocoder.Geocoder;
import com.amap.api.search.route.Route;
import com.veldania.souyue.R;
import com.veldania.souyue.ent.model.LocationBean;
import com.veldania.souyue.ent.util.AMapUtil;

import java.util.List;

/**
 * Marker标记与信息窗口点击
 * 
 */
public class EntMapLocationActivity extends FragmentActivity implements
		LocationSource, AMapLocationListener, AMap.OnMarkerClickListener,
		AMap.OnInfoWindowClickListener, AMap.OnMapLoadedListener, AMap.InfoWindowAdapter {
	private TextView mHeadTitle;
	private Button headBackBtn;
	private AMap aMap;
	private UiSettings mUiSettings;// 定义一个UiSettings对象

	private LocationSource.OnLocationChangedListener mListener;
	private LocationManagerProxy mAMapLocationManager;

	/**
	 * Store coordinates, written by the getLatlon thread or later in onInfoWindowClick, and read
	 * by the marker handler and the route search.
	 */
	private LatLng mendianLatLng;
	/**
	 * Latest device position; null until the first fix, and the route tap refuses to search until
	 * then.
	 */
	private LatLng myLatLng;
	private Marker mendianMarker;
	/**
	 * Comes from the intent extra "location"; its distance decides whether its own coordinates are
	 * used or its address is geocoded.
	 */
	private LocationBean location;
	private Geocoder coder;
	private LinearLayout routeNav;
	private ImageButton routePre;
	private ImageButton routeNext;
	private Route route;
	/**
	 * Passed unchanged to Route.calculateRoute.
	 */
	private int mode = 10;
	/**
	 * Filled by the route-search thread before it posts 2002, then read on the main thread by
	 * routeHandler.
	 */
	private List<Route> routeResult;// 路线数据结果集
	private RouteOverlay routeOverlay;

	/**
	 * Main-thread receiver for the getLatlon thread: 3000 means mendianLatLng is set and the
	 * marker can be placed, 1001 means the geocoder threw.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 3000) {
				// Kept in a field so onInfoWindowClick can tell this marker from any other; the
				// snippet invites a tap for the route.
				mendianMarker = aMap.addMarker(new MarkerOptions()
						.position(mendianLatLng).title(location.getName())
						.snippet("点击获取路线")
						.icon(BitmapDescriptorFactory.defaultMarker(0)));
				// Opened at once so the tap target is visible without clicking the marker first.
				mendianMarker.showInfoWindow();
				// Close zoom, north-up, tilted 45 degrees, animated over one second by
				// changeCamera.
				CameraPosition mendianCamera = new CameraPosition.Builder()
						.target(mendianLatLng).zoom(18).bearing(0).tilt(45)
						.build();
				changeCamera(CameraUpdateFactory.newCameraPosition(mendianCamera),
						null);
			}else if(msg.what == 1001){
				Toast.makeText(EntMapLocationActivity.this.getApplicationContext(),"请检查网络连接是否正确？", Toast.LENGTH_SHORT).show();
			}
		};
	};

	/**
	 * Receiver for the route-search thread: 2002 carries no data because the result is already in
	 * routeResult, while 2004 carries the error text in msg.obj.
	 */
	private Handler routeHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 2002) {
				// 查询成功
				if (routeResult != null && routeResult.size() > 0) {
					// Only the first route returned is drawn.
					route = routeResult.get(0);
					if (route != null) {
						if (routeOverlay != null) // the previous route's line and markers go first
							routeOverlay.removeFormMap();
						routeOverlay = new RouteOverlay(
								EntMapLocationActivity.this, aMap, route);
						routeOverlay.removeFormMap();
						routeOverlay.addMarkerLine();
						// A fresh overlay starts at its first step, so prev gets its disabled look
						// and next its enabled one.
						routeNav.setVisibility(View.VISIBLE);
						routePre.setBackgroundResource(R.drawable.ent_map_prev_disable);
						routeNext.setBackgroundResource(R.drawable.ent_map_btn_route_next);
					}
				}
			}else if(msg.what == 2004){
				showToast((String) msg.obj);
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ent_map_location);
		location = (LocationBean) getIntent().getSerializableExtra("location");
		initView();
		initViewEvent();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, but initMap only does work while aMap is still null.
		initMap();
	}

	private void initMap() {
		if (aMap == null) {
			aMap = ((SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.map)).getMap();
			// If getMap returns null, setup is skipped and aMap stays null, so the next onResume
			// tries again.
			if (aMap != null) {
				setUpMap();
			}
		}
	}

	private void setUpMap() {
		// Used both by the getLatlon thread and by the info-window tap.
		coder = new Geocoder(this);
		// 实例化UiSettings类对象
		mUiSettings = aMap.getUiSettings();
		mUiSettings.setScaleControlsEnabled(true);
		mUiSettings.setCompassEnabled(true);
		mUiSettings.setRotateGesturesEnabled(false);

		MyLocationStyle myLocationStyle = new MyLocationStyle();// 初始化定位蓝点样式类位置点
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory
				.defaultMarker(120));// 设置位置icon
		myLocationStyle.strokeWidth(5);// 设置圆形的边框粗细
		aMap.setMyLocationStyle(myLocationStyle);// 设置定位蓝点的Style
		aMap.setOnMarkerClickListener(this);// 添加点击marker监听事件
		aMap.setOnInfoWindowClickListener(this);// 添加点击infowindow监听事件
		aMap.setInfoWindowAdapter(this);// 添加以什么方式显示info窗口
		aMap.setOnMapLoadedListener(this);
		// activate also creates a proxy when this one is null, which covers the time after
		// deactivate has destroyed it.
		mAMapLocationManager = LocationManagerProxy.getInstance(this);
		aMap.setLocationSource(this);// 设置定位监听
		aMap.setMyLocationEnabled(true);// 设置为true表示启动显示定位蓝点，false表示隐藏定位蓝点并不进行定位，默认是false。

		// Called last, so coder already exists when the worker thread may need it.
		getLatlon(location);

	}

	/**
	 * 根据给定的经纬度构造LatLng类
	 */
	public void getLatlon(final LocationBean location) {
		// The lookup runs off the main thread, and results reach the UI only through handler.
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// A non-negative distance means the bean already carries coordinates. A
					// negative one, e.g. -1, falls back to geocoding the address, asking for at
					// most 3 matches and taking the first.
					if(location.getDistance() >= 0){ // 调接口服务器返回的数据。
						mendianLatLng = new LatLng(location.getLat(), location.getLng());
						handler.sendMessage(Message.obtain(handler, 3000));
					}else{
                        List<Address> addresses = coder.getFromLocationName(
                                location.getAddress(), 3);
                        // With no match nothing is posted, so no marker appears and no toast is
                        // shown.
                        if (addresses != null && addresses.size() > 0) {
                            Address address = addresses.get(0);
                            mendianLatLng = new LatLng(address.getLatitude(), address
                                    .getLongitude());
                            handler.sendMessage(Message.obtain(handler, 3000));
                        }
					}
				} catch (AMapException e) {
					// mendianLatLng stays null here; the info-window tap geocodes again if a
					// marker ever exists.
					handler.sendMessage(Message.obtain(handler, 1001));
				}
			}
		});
		t.start();
	}

	/**
	 * 以动画方式移动地图视角
	 */
	private void changeCamera(CameraUpdate update, AMap.CancelableCallback callback) {
		// The animation always lasts 1000 ms; callback may be null, as the marker handler passes.
		aMap.animateCamera(update, 1000, callback);// 动画过程的实现是通过CancelableCallback接口
	}

	private void initView() {
		mHeadTitle = (TextView) findViewById(R.id.main_head_title);
		mHeadTitle.setText("地图导航");
		headBackBtn = (Button) findViewById(R.id.btn_goback);
		headBackBtn.setVisibility(View.VISIBLE);
		// Route step bar, made visible only once a route is drawn.
		routeNav = (LinearLayout) findViewById(R.id.LinearLayoutLayout_index_bottom);
		routePre = (ImageButton) findViewById(R.id.pre_index);
		routeNext = (ImageButton) findViewById(R.id.next_index);
	}

	private void initViewEvent() {
		headBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		routePre.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Before any route is drawn both buttons do nothing.
				if (routeOverlay != null) {
					boolean enablePre = routeOverlay.showPrePopInfo();
					if (!enablePre) {
						routePre.setBackgroundResource(R.drawable.ent_map_prev_disable);
						routeNext.setBackgroundResource(R.drawable.ent_map_btn_route_next);
					} else {
						routePre.setBackgroundResource(R.drawable.ent_map_btn_route_pre);
						routeNext.setBackgroundResource(R.drawable.ent_map_btn_route_next);
					}
				}
			}
		});
		routeNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (routeOverlay != null) {
					boolean enableNext = routeOverlay.showNextPopInfo();
					if (!enableNext) {
						routePre.setBackgroundResource(R.drawable.ent_map_btn_route_pre);
						routeNext.setBackgroundResource(R.drawable.ent_map_next_disable);
					} else {
						routePre.setBackgroundResource(R.drawable.ent_map_btn_route_pre);
						routeNext.setBackgroundResource(R.drawable.ent_map_btn_route_next);
					}
				}
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Location updates stop whenever the activity leaves the foreground.
		deactivate();
	}

	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		// Fixes after deactivate are ignored, so myLatLng is not updated either.
		if (mListener != null) {
			// myLatLng becomes the start point of any later route search.
			mListener.onLocationChanged(aLocation);// 显示系统小蓝点
			myLatLng = new LatLng(aLocation.getLatitude(), aLocation
					.getLongitude());
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	/**
	 * 激活定位
	 */
	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		// The map hands in this listener after setMyLocationEnabled(true).
		mListener = listener;
		if (mAMapLocationManager == null) {
			mAMapLocationManager = LocationManagerProxy.getInstance(this);
		}
		// Updates at most every 5000 ms or after 10 metres of movement.
		mAMapLocationManager.requestLocationUpdates(
				"lbs", 5000, 10, this);
	}

	/**
	 * 停止定位
	 */
	@Override
	public void deactivate() {
		mListener = null;
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destory();
		}
		// Dropped after destory, so the next activate must get a new proxy.
		mAMapLocationManager = null;
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// Returning false leaves the map's default marker-click handling in place.
		return false;
	}

	/**
	 * 方法必须重写
	 */
	@Override
	public View getInfoContents(Marker marker) {
		// Returning null here and in getInfoWindow lets the map draw its default window with the
		// title and snippet set in handler.
		return null;
	}

	/**
	 * 方法必须重写
	 */
	@Override
	public View getInfoWindow(Marker marker) {
		return null;
	}

	@Override
	public void onMapLoaded() {

	}

	/**
	 * 监听点击infowindow窗口事件回调
	 */

	@Override
	public void onInfoWindowClick(Marker marker) {
		// Only the store marker starts a route.
		if (marker.equals(mendianMarker)) {
			if (myLatLng == null) {
				showToast("正在进行定位，请稍后再尝试");
				return;
			}else{
				// Covers the case where the first lookup failed or found nothing; this geocoding
				// runs inside the tap callback itself.
				if (mendianLatLng == null) {
					try {
						List<Address> addresses = coder.getFromLocationName(
								location.getAddress(), 3);
						if (addresses != null && addresses.size() > 0) {
							Address address = addresses.get(0);
							mendianLatLng = new LatLng(address.getLatitude(),
									address.getLongitude());
						}
					} catch (AMapException e) {
						e.printStackTrace();
					}
				}
				// If geocoding still finds nothing, the tap does nothing.
				if (myLatLng != null && mendianLatLng != null) {
					searchRouteResult(AMapUtil.convertToLatLonPoint(myLatLng),
									AMapUtil.convertToLatLonPoint(mendianLatLng));
				}
			}
		}
	}

	/**
	 * 实现路径查询
	 */
	public void searchRouteResult(LatLonPoint startPoint, LatLonPoint endPoint) {
		final Route.FromAndTo fromAndTo = new Route.FromAndTo(startPoint, endPoint);//定义 起点 终点
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Stored in the field before posting, because routeHandler reads it from
					// there.
					routeResult = Route.calculateRoute(
							EntMapLocationActivity.this, fromAndTo, mode);
					// A null or empty result posts nothing, so the user sees no message.
					if (routeResult != null && routeResult.size() > 0) {
						routeHandler.sendMessage(Message.obtain(routeHandler,2002));
					}
				} catch (AMapException e) {
					Message msg = new Message();
					msg.what = 2004;
					// The exception's message reaches the user as a toast through routeHandler.
					msg.obj = e.getErrorMessage();
					routeHandler.sendMessage(msg);
				}
			}
		});
		t.start();
	}

	public void showToast(String showString) {
		Toast.makeText(getApplicationContext(), showString, Toast.LENGTH_SHORT).show();
	}

}
