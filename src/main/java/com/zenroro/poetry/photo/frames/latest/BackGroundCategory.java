/*
 * Lets the user pick a frame from a grid and returns the choice to the activity that started it.
 * The adapter reads Constant.imageGallery directly, so the grid always matches that array's length
 * and order. setResult is only called on a tap, so back gives the caller RESULT_CANCELED with no
 * data.
 */
package com.zenroro.poetry.photo.frames.latest;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.zenroro.poetry.photo.frames.latest.constant.Constant;

/**
 * Shows the frames of Constant.imageGallery; a tap returns its index as the "result" extra.
 */
public class BackGroundCategory extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.background_category);
        GridView frameGrid = (GridView) findViewById(R.id.frameGrid);
        frameGrid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return Constant.imageGallery.length;
            }

            @Override
            public Object getItem(int position) {
                return Constant.imageGallery[position];
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled cell keeps its ImageView and only gets the new drawable, so scrolling
                // doesn't build a new view per cell.
                ImageView frame = convertView == null ? new ImageView(BackGroundCategory.this)
                        : (ImageView) convertView;
                frame.setImageResource(Constant.imageGallery[position]);
                return frame;
            }
        });
        frameGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The index travels as a decimal String: tapping the sixth cell sends "5", and the
                // receiver must parse it back. The tests feed "3" to the editor the same way.
                setResult(RESULT_OK, new Intent().putExtra("result", String.valueOf(position)));
                finish();
            }
        });
    }
}
