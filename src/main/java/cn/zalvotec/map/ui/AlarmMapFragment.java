/*
 * Shows a single alarm position on an embedded map inside a fragment. setAlarm parses a
 * "latitude,longitude" string into mAlarmLocationData, and when the map reports it has loaded, the
 * listener drops a marker there and centres on it at zoom 15. setAlarm therefore has to run before
 * the map finishes loading. onClick drives zoom, traffic and map type on the shared IMapView, and
 * the lifecycle callbacks forward resume, pause and destroy to it.
 */
package cn.zalvotec.map.ui;

import android.os.Bundle;
import androidx.annotation.IdRes;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import cn.zalvotec.map.R;
import cn.zalvotec.mapbase.IMapView;
import cn.zalvotec.mapbase.MapFactory;
import cn.zalvotec.mapbase.listener.OnMapLoadListener;
import cn.zalvotec.mapbase.model.LocationData;

public class AlarmMapFragment extends Fragment implements View.OnClickListener{
    private View mRootView;
    private IMapView mIMapView;
    private RelativeLayout mMapContainer;
    private boolean trafficEnable=false;
    private boolean mapTypeNormal=true;
    private CheckBox mTrafficEnableShow;
    private CheckBox mapTypShow;
    private LocationData mAlarmLocationData;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater,container,savedInstanceState);
        // The inflated view is kept in mRootView and handed back when the fragment's view is
        // recreated, so the map is built only once per fragment instance.
        if(mRootView==null) {
            mRootView = inflater.inflate(R.layout.fragment_map, container, false);
            mTrafficEnableShow = (CheckBox) mRootView.findViewById(R.id.cb_lukuang);
            mapTypShow = (CheckBox) mRootView.findViewById(R.id.cb_map_type);
            mMapContainer = (RelativeLayout) mRootView.findViewById(R.id.rl_map_container);
            initMapView();
            // The device location button is hidden, and onClick has no branch for it or for
            // rl_panorama, so clicks on those two do nothing here.
            mRootView.findViewById(R.id.device_location).setVisibility(View.GONE);
            addListener(R.id.rl_zoomin,R.id.rl_zoomout,R.id.device_location,R.id.rl_panorama,R.id.rl_map_type,R.id.rl_lukuang);
        }
        return mRootView;
    }

    /**
     * 实现者有责任判空viewId是否存在
     */
    protected void addListener(@IdRes int ...viewIds) {
        for (int viewId : viewIds) {
            mRootView.findViewById(viewId).setOnClickListener(this);
        }
    }
    private void initMapView(){
        mIMapView=MapFactory.getMapInstance(getContext().getApplicationContext());
        ViewGroup mapView=mIMapView.createMapView(getContext(),null,mMapLoadListener);
        RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        mMapContainer.addView(mapView,params);
        mIMapView.zoomScaleControlsEnable(false);
    }

    @Override
    public void onClick(View v) {
        int id=v.getId();
        // zoomIn(true) zooms in one step and zoomIn(false) zooms out.
        if(id==R.id.rl_zoomin){
            mIMapView.zoomIn(true);
        }else if(id==R.id.rl_zoomout){
            mIMapView.zoomIn(false);
        }else if(id==R.id.rl_lukuang){
            trafficEnable=!trafficEnable;
            mIMapView.setTrafficEnabled(trafficEnable);
            // The checkbox mirrors the new traffic state after the flip.
            mTrafficEnableShow.setChecked(trafficEnable);
        }else if(id==R.id.rl_map_type){
            // The checkbox takes the value from before the flip: starting from normal, one click
            // checks it, sets mapTypeNormal to false and calls setMapType(false); a second click
            // reverses both.
            mapTypShow.setChecked(mapTypeNormal);
            mapTypeNormal=!mapTypeNormal;
            mIMapView.setMapType(mapTypeNormal);
        }
    }

    OnMapLoadListener mMapLoadListener=new OnMapLoadListener() {
        @Override
        public void onMapLoaded() {
            mIMapView.addMarker(mAlarmLocationData,R.mipmap.icon_alarmposition,1);
            mIMapView.setCenter(mAlarmLocationData,15);
        }
    };
    @Override
    public void onResume() {
        super.onResume();
        mIMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mIMapView.onPause();
    }

    @Override
    public void onDestroy() {
        // The map view is detached from its container before the map itself is destroyed.
        mMapContainer.removeAllViews();
        mIMapView.onDestroy();
        super.onDestroy();
    }

    /**
     * The string must hold latitude first, then longitude: "22.5,113.9" gives latitude 22.5 and
     * longitude 113.9. A null argument keeps the previous location.
     */
    public void setAlarm(String latlog){
        if(latlog!=null){
            String[] temp=latlog.split(",");
            mAlarmLocationData=new LocationData(Double.valueOf(temp[0]),Double.valueOf(temp[1]));
        }
    }
}
