/*
 * A tab-like date selector view inflated from R.layout.date_btn that shows a weekday and a date,
 * or fixed all-week labels, over a background whose colours mark it active or inactive. Each
 * constructor stores its arguments into fields first and then calls init. init inflates the
 * layout, looks up the child views, and applies the labels and active styling from those fields.
 * setActive later restyles the same child views, so it relies on init having run. The public index
 * and actionBtn let the owner tell buttons apart and attach click handling.
 */
package com.oblatec.stlcbw.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblatec.stlcbw.R;

public class DateButton extends LinearLayout {

    private ImageView mTabBack;
    private RelativeLayout mBgLayout;
    private TextView mTextViewWeekday, mTextViewDate;
    private String mWeekday, mDate;
    private boolean mAllWeek = false;
    /**
     * Public, but the colours only change through init or setActive; assigning it directly leaves
     * the views styled as before.
     */
    public boolean mActive;
    public int index;
    /**
     * Button found in the inflated layout, exposed so the owner can attach click handling to it.
     */
    public Button actionBtn;

    /**
     * With no weekday, date or active flag, this button is styled inactive because mActive
     * defaults to false.
     */
    public DateButton(Context _context) {
        super(_context, null);
        init(_context);
    }

    public DateButton(Context _context, AttributeSet _attrs) {
        super(_context, _attrs);
        init(_context);
    }

    public DateButton(Context _context, AttributeSet _attrs, int _defStyle) {
        super(_context, _attrs, _defStyle);
        init(_context);
    }

    /**
     * Fields are assigned before init because init reads mWeekday, mDate and mActive; field
     * initializers have already run after super, so mAllWeek is false here.
     */
    public DateButton(Context _context, String _weekday, String _date, boolean _active, int _index) {
        super(_context, null);
        mWeekday = _weekday;
        mDate = _date;
        mActive = _active;
        index = _index;
        init(_context);
    }

    /**
     * All-week variant: mAllWeek must be set before init() so the fixed labels are used.
     */
    public DateButton(Context _context, boolean _allWeek, boolean _active, int _index){
        super(_context, null);
        mActive = _active;
        mAllWeek = _allWeek;
        index = _index;
        init(_context);
    }


    private void init(Context context) {
        View v = inflate(context, R.layout.date_btn, this);

        // The casts assume these ids are these widget types in date_btn; a mismatch throws
        // ClassCastException during construction.
        actionBtn = (Button) v.findViewById(R.id.action_btn);
        mBgLayout = (RelativeLayout) v.findViewById(R.id.date_btn_bg);
        mTabBack = (ImageView) v.findViewById(R.id.tab_back);
        mTextViewWeekday = (TextView) v.findViewById(R.id.weekday_label);
        mTextViewDate = (TextView) v.findViewById(R.id.date_label);

        //loading string
        if(mAllWeek) {
            mTextViewWeekday.setText("All Week");
            mTextViewDate.setText("Week Long Events");
        } else if (mWeekday != null) {
            // Only the weekday/date constructor gives a day; a button inflated from a layout, or
            // an all-week one built with a false flag, keeps the layout's empty labels.
            mTextViewWeekday.setText(mWeekday.toUpperCase());
            mTextViewDate.setText(mDate);
        }

        //active state styling
        if (mActive) {
            mTabBack.setVisibility(VISIBLE);
            mBgLayout.setBackgroundColor(getResources().getColor(R.color.darkestGrey));
            mTextViewWeekday.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            mTextViewDate.setTextColor(getResources().getColor(R.color.white));
        } else {
            mTabBack.setVisibility(GONE);
            mBgLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            mTextViewWeekday.setTextColor(getResources().getColor(R.color.white));
            mTextViewDate.setTextColor(getResources().getColor(R.color.white));
        }

    }

    /**
     * Stores the flag and restyles at once. This needs the child view fields that init fills,
     * which every constructor does before returning.
     */
    public void setActive(boolean _active){
        mActive = _active;
        if (mActive) {
            mTabBack.setVisibility(VISIBLE);
            mBgLayout.setBackgroundColor(getResources().getColor(R.color.darkestGrey));
            mTextViewWeekday.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            mTextViewDate.setTextColor(getResources().getColor(R.color.white));
        } else {
            mTabBack.setVisibility(GONE);
            mBgLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            mTextViewWeekday.setTextColor(getResources().getColor(R.color.white));
            mTextViewDate.setTextColor(getResources().getColor(R.color.white));
        }
    }

}
