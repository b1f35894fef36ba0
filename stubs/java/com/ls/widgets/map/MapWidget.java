/*
 * Stand-in for the map widget library's MapWidget, which no registry here serves: a view that
 * shows the map image of assets/<rootMapFolder>/ (map.properties names the image and the latitude
 * and longitude of its top left and bottom right corners) with its layers' objects on it. A drag
 * scrolls the map and reports how far it moved on screen; a tap reports the touchable objects
 * under it.
 */
package com.ls.widgets.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.ls.widgets.map.events.MapScrolledEvent;
import com.ls.widgets.map.events.MapTouchedEvent;
import com.ls.widgets.map.events.ObjectTouchEvent;
import com.ls.widgets.map.interfaces.Layer;
import com.ls.widgets.map.interfaces.OnMapScrollListener;
import com.ls.widgets.map.interfaces.OnMapTouchListener;
import com.ls.widgets.map.model.MapObject;
import com.ls.widgets.map.utils.TransformUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

public class MapWidget extends View {

	private Bitmap image;
	private double top, left, bottom, right;
	private float scale = 1;
	private boolean showMyPosition = false;
	private Map<Long, MapLayer> layers = new LinkedHashMap<Long, MapLayer>();
	private OnMapTouchListener touchListener;
	private OnMapScrollListener scrollListener;
	private float downX, downY, lastX, lastY;
	private boolean dragged;
	private int touchSlop;

	public MapWidget(Context context, String rootMapFolder) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		try {
			Properties corners = new Properties();
			InputStream in = context.getAssets().open(rootMapFolder + "/map.properties");
			corners.load(in);
			in.close();
			top = Double.parseDouble(corners.getProperty("top"));
			left = Double.parseDouble(corners.getProperty("left"));
			bottom = Double.parseDouble(corners.getProperty("bottom"));
			right = Double.parseDouble(corners.getProperty("right"));
			in = context.getAssets().open(rootMapFolder + "/" + corners.getProperty("image"));
			image = BitmapFactory.decodeStream(in);
			in.close();
		} catch (IOException e) {
			throw new IllegalArgumentException("No map in assets/" + rootMapFolder, e);
		}
	}

	/** Kept as asked; this stand-in has no position source and draws no marker. */
	public void setShowMyPosition(boolean show) {
		showMyPosition = show;
	}

	public Layer createLayer(long id) {
		MapLayer layer = new MapLayer(id);
		layers.put(id, layer);
		return layer;
	}

	public Layer getLayer(long id) {
		return layers.get(id);
	}

	public float getScale() {
		return scale;
	}

	public void setOnMapTouchListener(OnMapTouchListener listener) {
		touchListener = listener;
	}

	public void setOnMapScrolledListener(OnMapScrollListener listener) {
		scrollListener = listener;
	}

	public int longitudeToX(double longitude) {
		return (int) Math.round((longitude - left) / (right - left) * image.getWidth());
	}

	public int latitudeToY(double latitude) {
		return (int) Math.round((top - latitude) / (top - bottom) * image.getHeight());
	}

	/** The object's drawable in content pixels; an object that is not scalable keeps its size. */
	private Rect contentBounds(MapObject object) {
		Rect bounds = TransformUtils.scaleRect(object.getBounds(), scale, 0, 0);
		if (object.isScalable())
			return bounds;
		return TransformUtils.scaleRect(bounds, 1 / scale, (int) (object.getX() * scale), (int) (object.getY() * scale));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(resolveSize((int) (image.getWidth() * scale), widthMeasureSpec),
				resolveSize((int) (image.getHeight() * scale), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();
		canvas.scale(scale, scale);
		canvas.drawBitmap(image, 0, 0, null);
		canvas.restore();
		for (MapLayer layer : layers.values()) {
			for (MapObject object : layer.objects.values()) {
				object.getDrawable().setBounds(contentBounds(object));
				object.getDrawable().draw(canvas);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX(), y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = x;
			downY = lastY = y;
			dragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!dragged && Math.abs(x - downX) < touchSlop && Math.abs(y - downY) < touchSlop)
				break;
			dragged = true;
			int oldX = getScrollX(), oldY = getScrollY();
			int maxX = Math.max(0, (int) (image.getWidth() * scale) - getWidth());
			int maxY = Math.max(0, (int) (image.getHeight() * scale) - getHeight());
			scrollTo(Math.min(maxX, Math.max(0, oldX + (int) (lastX - x))), Math.min(maxY, Math.max(0, oldY + (int) (lastY - y))));
			lastX = x;
			lastY = y;
			if (scrollListener != null && (oldX != getScrollX() || oldY != getScrollY()))
				scrollListener.onScrolledEvent(this, new MapScrolledEvent(oldX - getScrollX(), oldY - getScrollY()));
			break;
		case MotionEvent.ACTION_UP:
			if (!dragged && touchListener != null)
				touchListener.onTouch(this, new MapTouchedEvent(objectsAt((int) x + getScrollX(), (int) y + getScrollY())));
			break;
		}
		return true;
	}

	private ArrayList<ObjectTouchEvent> objectsAt(int x, int y) {
		ArrayList<ObjectTouchEvent> touched = new ArrayList<ObjectTouchEvent>();
		for (MapLayer layer : layers.values()) {
			for (MapObject object : layer.objects.values()) {
				if (object.isTouchable() && contentBounds(object).contains(x, y))
					touched.add(new ObjectTouchEvent((int) layer.id, object.getId()));
			}
		}
		return touched;
	}

	private class MapLayer implements Layer {
		private long id;
		private Map<Object, MapObject> objects = new LinkedHashMap<Object, MapObject>();

		MapLayer(long id) {
			this.id = id;
		}

		public void addMapObject(MapObject object) {
			object.setMap(MapWidget.this);
			objects.put(object.getId(), object);
			invalidate();
		}

		public MapObject getMapObject(Object id) {
			return objects.get(id);
		}
	}
}
