package com.galnovik.camera.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.galnovik.camera.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CameraFilterChoiceGrideView extends GridView{


    SelectionListener listener;
    
    public CameraFilterChoiceGrideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCacheColorHint(getResources().getColor(android.R.color.transparent));
    }


    /**
     * @param cameraMode 1 for the rectangle item layout, otherwise the square one
     */
    public void showFilterChoices(int cameraMode) {
        // The grid is only built when hidden. A second call while visible keeps the old layout
        // even if cameraMode differs.
        if (getVisibility() != View.VISIBLE) {
            setVisibility(VISIBLE);
            String[] filterNames = getResources().getStringArray(R.array.filterNames);

            List<Map<String, String>> data = new ArrayList<Map<String, String>>();
            for (String name : filterNames) {
                // The "name" key is what the adapter binds to camera_item_text.
                Map<String, String> map = new HashMap<String, String>();
                map.put("name", name);
                data.add(map);
            }

            int itemLayout = cameraMode == 1 ? R.layout.camera_item_rect
                    : R.layout.camera_item_square;

            SimpleAdapter adapter = new SimpleAdapter(getContext(), data, itemLayout,
                    new String[] { "name" }, new int[] { R.id.camera_item_text });
            setAdapter(adapter);
            // The listener receives cameraMode so it knows which layout is showing.
            setOnItemClickListener(new FilterItemClickListener(this, cameraMode));
        }
    }


    public void setListenner(SelectionListener listener) {
        this.listener = listener;
    }
}
