/*
 * Shows a body image and turns a tap on it into an equipment part type. onActivityCreated
 * registers the fragment as the image's touch listener and fills a map of rectangles given as
 * fractions of the view size. On finger-up, onTouch asks pointToEquipType for the part under the
 * tap. A result of 100 only shows a toast; any other positive type is stored in the shared D3DB
 * instance and passed to MagicPropertyActivity, which is then started.
 */
package cn.cyrorel.d3surveyor;

import android.content.Intent;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cn.cyrorel.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ChoosePartFragment extends Fragment implements View.OnTouchListener {

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // The image is looked up in the activity's view tree, so this runs only after the layout from
    // onCreateView has been attached.
    View bodyImage = getActivity().findViewById(R.id.image_body);
    bodyImage.setOnTouchListener(this);
    // Part areas as fractions of the view size; keys are part types,
    // the last two digits only tell apart several areas of one part
    mPartRectMap.put(100, new RectF(0.027027028F,
        0.677686F, 0.23552124F, 0.9807162F));
    mPartRectMap.put(400, new RectF(0.7528958F, 0.677686F, 0.96525097F,
        0.9807162F));
    mPartRectMap.put(1100, new RectF(0.11196911F, 0.063360885F, 0.3243243F,
        0.26721764F));
    mPartRectMap.put(1000, new RectF(0.38610038F, 0.011019284F, 0.5984556F,
        0.15977961F));
    mPartRectMap.put(1200, new RectF(0.36293435F, 0.17630854F, 0.6293436F,
        0.44077134F));
    mPartRectMap.put(1300, new RectF(0.7528958F, 0.30027547F, 0.96525097F,
        0.5068871F));
    mPartRectMap.put(1400, new RectF(0.027027028F, 0.30027547F, 0.23552124F,
        0.5068871F));
    mPartRectMap.put(1500, new RectF(0.36293435F, 0.46005508F, 0.6293436F,
        0.5344353F));
    mPartRectMap.put(1600, new RectF(0.38610038F, 0.5509642F, 0.5984556F,
        0.75757575F));
    mPartRectMap.put(1700, new RectF(0.38610038F, 0.77410465F, 0.5984556F,
        0.9779614F));
    mPartRectMap.put(1800, new RectF(0.6756757F, 0.11294766F, 0.84555984F,
        0.2369146F));
    mPartRectMap.put(1900, new RectF(0.06949807F, 0.54269975F, 0.1969112F,
        0.6363636F));
    // This is a second area for part 1900; pointToEquipType rounds 1901 down to 1900.
    mPartRectMap.put(1901, new RectF(0.7953668F, 0.54269975F, 0.9266409F,
        0.6363636F));
    
    // create + preinit
    D3DB.getInstance(getActivity());
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.choosepart_fragment, container, false);
    return view;
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    // Only ACTION_DOWN and ACTION_UP are handled; every other action leaves eType at -1, so
    // nothing below fires.
    final int action = event.getAction();
    int eType = -1;
    Log.i("onTouch:" + action);
    
    switch (action) {
      case MotionEvent.ACTION_DOWN:
        touchDownTime = SystemClock.elapsedRealtime();
        break;
      case MotionEvent.ACTION_UP:
        final float x = event.getX();
        final float y = event.getY();
        // The view's current size is passed so the fractional rectangles match at any screen size.
        eType = pointToEquipType(x, y, v.getWidth(), v.getHeight());
        break;
      default:
        // ignore
    }
    
    Log.i("EType=" + eType);
    
    if (eType == 100) {
      Toast toast = Toast.makeText(getActivity().getApplicationContext(),
          "Weapon will be supported in next version", Toast.LENGTH_SHORT);
      toast.show();
    }
    else if (eType > 0) {
      Intent i = new Intent(getActivity().getApplicationContext(),
          MagicPropertyActivity.class);
      i.putExtra("e_type", eType);
      D3DB mDB = D3DB.getInstance(getActivity());
      // The part type is kept in the D3DB singleton as well as being sent as the "e_type" extra.
      mDB.setPartType(eType);
      startActivity(i);
    }
    
    // Returning true consumes every event, including ACTION_DOWN, which is needed to receive the
    // later ACTION_UP of the same gesture.
    return true;
  }

  private int pointToEquipType(float x, float y, float w_view, float h_view) {
    BitmapDrawable d = (BitmapDrawable) getActivity().getResources().getDrawable(R.drawable.body_witch);
    int h_draw = d.getBitmap().getHeight();
    int w_draw = d.getBitmap().getWidth();
    Log.i("Drawable size: " + w_draw + "x" + h_draw);
    Log.i("Click pos: " + x + ", " + y);
    Log.i("View size: " + w_view + "x" + h_view);
    
    // HashMap order is unspecified, so if two rectangles contained the same point, which part is
    // returned would not be fixed.
    Iterator<Map.Entry<Integer, RectF>> it = mPartRectMap.entrySet().iterator(); 
    while (it.hasNext()) 
    {
      Map.Entry<Integer, RectF> e = it.next();
      // For a tap at (340, 500) in a 400x800 view, the fractions are (0.85, 0.625), which fall
      // inside key 1901. The key then becomes 1901 / 100 * 100 = 1900.
      if (e.getValue().contains(x/w_view, y/h_view))
      {
        return (e.getKey() / 100) * 100;
      }
    }
    
    // -1 means no area matched, and onTouch ignores any value that is not positive.
    return -1;
  }

  private long touchDownTime = 0;
  private HashMap<Integer, RectF> mPartRectMap = new HashMap<Integer, RectF>();
}
