/*
 * Declares the map operations the app calls, separate from the SDK behind them; MapFactory returns
 * a BaiduMapView as the implementation. A caller first creates the view with createMapView. It
 * then sets the camera, draws markers, circles and lines, plans routes, and runs point-to-point
 * animations. The marker, circle and line adders return a String, and the matching move and remove
 * methods take a String id.
 */
package cn.zalvotec.mapbase;

import android.content.Context;
import android.os.Bundle;
import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import android.view.View;
import android.view.ViewGroup;

import cn.zalvotec.mapbase.listener.AnimationListener;
import cn.zalvotec.mapbase.listener.OnMapLoadListener;
import cn.zalvotec.mapbase.listener.OnMapStatusChangeListener;
import cn.zalvotec.mapbase.listener.OnMapTouchListener;
import cn.zalvotec.mapbase.listener.OnMarkerClickListener;
import cn.zalvotec.mapbase.listener.RoutePlanListener;
import cn.zalvotec.mapbase.model.LocationData;
import cn.zalvotec.mapbase.model.MarkerItem;

import java.util.List;

public abstract interface IMapView {

  /**
   * Takes the saved-instance Bundle and an OnMapLoadListener and returns the ViewGroup for the
   * caller to place in its layout.
   */
  public abstract ViewGroup createMapView(Context context,
                                          Bundle savedInstanceState, OnMapLoadListener onMapLoadListener);

  public abstract void setMaxAndMinZoomLevel(float maxLevel, float minLevel);

  /**
   * The four setCenter overloads vary by an animation flag and an int zoom, while setZoom takes a
   * float level.
   */
  public abstract void setCenter(LocationData locationData,
                                 boolean withAnimation);

  public abstract void setCenter(LocationData locationData);

  public abstract void setCenter(LocationData locationData, int zoom);

  public abstract void setCenter(LocationData locationData,
                                 boolean withAnimation, int zoom);

  /**
   * A single boolean chooses between zooming in and zooming out.
   */
  public abstract void zoomIn(boolean isIn);

  public abstract void onResume();

  public abstract void onPause();

  public abstract void onDestroy();

  public abstract void setZoom(float zoomLevel);

  /**
   * Each addMarker returns a String; moveMarker and removeMarker take a String id, and
   * removeMarker returns a boolean.
   */
  public abstract String addMarker(MarkerItem markerItem, int zIndex);

  public abstract String addMarker(LocationData locationData, int iconRid,
                                   float angle, int zIndex);

  public abstract String addMarker(LocationData locationData, int iconRid,
                                   int zIndex);

  /**
   * The bulk adders return nothing and take one OnMarkerClickListener for the whole list; one
   * overload adds a z-index.
   */
  public abstract void addMoreMarker(List<MarkerItem> markers,
                                     OnMarkerClickListener onMarkerClickListener);

  public abstract void addMoreMarker(List<MarkerItem> markers, int zIndex,
                                     OnMarkerClickListener onMarkerClickListener);

  public abstract boolean removeMarker(String id);

  public abstract void moveMarker(String id, MarkerItem markerItem);

  public abstract void moveMarker(String id, LocationData locationData);

  public abstract void hideInfoWindow();

  public abstract void showInfoWindow(View view, LocationData locationData);

  /**
   * The start and end icons are drawable resource ids and linecolor is a colour int, as the
   * annotations require. A RoutePlanListener is passed alongside them.
   */
  public abstract void initRoutePlanSerach(@DrawableRes int startDraw, @DrawableRes int endDraw,
                                           @ColorInt int linecolor, RoutePlanListener routePlanListener);

  public abstract void serachPlan(LocationData startPoint,
                                  LocationData endPoint);

  public abstract void serachPlanDestory();

  public abstract void startNavigation();

  /**
   * The radius and colour are ints. The returned String pairs with the id parameter of moveCircle
   * and removeCircle.
   */
  public abstract String drawCircle(LocationData locationData, int radius,
                                    int color);

  public abstract void moveCircle(String id, LocationData locationData);

  public abstract void moveCircle(String id, LocationData locationData,
                                  int color);

  public abstract void removeCircle(String id);

  /**
   * Each line takes an ordered list of LocationData points; the two-argument overload leaves out
   * the width.
   */
  public abstract String drawLine(List<LocationData> list, int color, int width);

  public abstract String drawLine(List<LocationData> list, int color);

  public abstract void moveLine(String id, List<LocationData> list);

  public abstract void moveLine(String id, List<LocationData> list, int color);

  public abstract void removeLine(String id);

  /**
   * jumpToPoint takes the point list, an int endIndex, a colour and, in the longer overload, a
   * width.
   */
  public abstract void jumpToPoint(List<LocationData> list, int endIndex, int color);

  public abstract void jumpToPoint(List<LocationData> list, int endIndex, int color,
                                   int width);

  public abstract void setMyLocation(LocationData locationData, View markerView);

  public abstract void gpsToMap(LocationData locationData);

  public abstract void setTrafficEnabled(boolean enable);

  public abstract void setMapType(boolean isNormal);

  public abstract void zoomScaleControlsEnable(boolean enable);

  public abstract void setOnMapStatusChangeListener(
      OnMapStatusChangeListener onMapStatusChangeListener);

  public abstract void setOnMapTouchListener(OnMapTouchListener onMapTouchListener);

  /**
   * initAnimation takes the start and end LocationData, an icon resource id, a listener, a double
   * speed and a colour. MapFactory's SPEED_ constants are also doubles. The longer overload adds
   * an angle and a line width.
   */
  public abstract void initAnimation(LocationData oldPoint, LocationData newPoint, int resId,
                                     AnimationListener animationListener, double speed, int color);

  public abstract void initAnimation(LocationData oldPoint, LocationData newPoint, int resId,
                                     float angle, AnimationListener animationListener, double speed,
                                     int color, int lineWidth);

  public abstract void startAnimation();

  public abstract void stopAnimation();

  public abstract void cleanAnimation();

  public abstract double getDistance(LocationData oldPoint, LocationData newPoint);

  /**
   * The setMapBounds overloads take the points to fit and an animation flag. One of them also
   * takes separate left-right and up-down padding.
   */
  public abstract void setMapBounds(List<LocationData> list, boolean isAnimation);

  public abstract void setMapBounds(List<LocationData> list, int paddingLeftRight, int paddingUpDown, boolean isAnimation);

  /**
   * This variant adds a separate center point and a single padding value to the point list.
   */
  public abstract void setMapBoundsAndCenter(List<LocationData> list, LocationData center, int padding,boolean isAnimation);

  public abstract void clear();

  public abstract void addMoreMarkerGather(List<MarkerItem> markers, OnMarkerClickListener onMarkerClickListener);
}
