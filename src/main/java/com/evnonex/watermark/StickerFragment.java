/*
 * Shows a sticker picker: a grid of drawable resource ids drawn from one of six fixed groups, with
 * six tab images to switch groups and one marker view per tab showing which group is active.
 * stickerGroupNumber holds the active group, and it must stay in step with the array given to the
 * grid's adapter, because the item-click handler looks up the tapped position in the array for
 * that number. A tap on a sticker sends its resource id to the registered StickerGridClickListner
 * and removes the fragment. Releasing the back key sends the cancel callback and removes it too.
 * The listener is set through setOnStickerGridClickListner; without one, both outcomes still close
 * the fragment, just with no callback.
 */
package com.evnonex.watermark;

import android.app.Fragment;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Serves as the click listener for all six group tabs, and onClick tells them apart by view id.
 */
public class StickerFragment extends Fragment implements View.OnClickListener{
    /**
     * Grid whose adapter is replaced each time the group changes.
     */
    private GridView stickerGridView;
    private ImageView imgViewStickerGroup1;
    private ImageView imgViewStickerGroup2;
    private ImageView imgViewStickerGroup3;
    private ImageView imgViewStickerGroup4;
    private ImageView imgViewStickerGroup5;
    private ImageView imgViewStickerGroup6;
    /**
     * Marker views, one per tab; the code keeps exactly one of them visible, the one matching
     * stickerGroupNumber.
     */
    private View marker1;
    private View marker2;
    private View marker3;
    private View marker4;
    private View marker5;
    private View marker6;



    /**
     * Receiver of sticker and cancel callbacks; it may be null, and every use checks it first.
     */
    private StickerGridClickListner listner;
    /**
     * Drawable ids in grid order, so a grid position is an index into this array when group 1 is
     * active (16 entries, positions 0 to 15).
     */
    private int [] stickerGroup1={
            R.drawable.birthday01,R.drawable.birthday02,R.drawable.birthday03,R.drawable.birthday04,R.drawable.birthday05,R.drawable.birthday06,
            R.drawable.birthday07,R.drawable.birthday08,R.drawable.birthday09,R.drawable.birthday10,R.drawable.birthday11,R.drawable.birthday12,
            R.drawable.birthday13,R.drawable.birthday14,R.drawable.birthday15,R.drawable.birthday16,

    };
    /**
     * Group 2 holds 22 entries, so its valid positions are 0 to 21; groups 3, 5 and 6 have the
     * same count.
     */
    private int [] stickerGroup2={
            R.drawable.doodle01,R.drawable.doodle02,R.drawable.doodle03,R.drawable.doodle04,R.drawable.doodle05,R.drawable.doodle06,
            R.drawable.doodle07,R.drawable.doodle08,R.drawable.doodle09,R.drawable.doodle10,R.drawable.doodle11,R.drawable.doodle12,
            R.drawable.doodle13,R.drawable.doodle14,R.drawable.doodle15,R.drawable.doodle16,R.drawable.doodle17,R.drawable.doodle18,
            R.drawable.doodle19,R.drawable.doodle20,R.drawable.doodle21,R.drawable.doodle22,

    };
    private int [] stickerGroup3={
            R.drawable.emotion01,R.drawable.emotion02,R.drawable.emotion03,R.drawable.emotion04,R.drawable.emotion05,R.drawable.emotion06,
            R.drawable.emotion07,R.drawable.emotion08,R.drawable.emotion09,R.drawable.emotion10,R.drawable.emotion11,R.drawable.emotion12,
            R.drawable.emotion13,R.drawable.emotion14,R.drawable.emotion15,R.drawable.emotion16,R.drawable.emotion17,R.drawable.emotion18,
            R.drawable.emotion19,R.drawable.emotion20,R.drawable.emotion21,R.drawable.emotion22,

    };
    /**
     * Group 4 is shorter, with 18 entries (positions 0 to 17).
     */
    private int [] stickerGroup4={
            R.drawable.love01,R.drawable.love02,R.drawable.love03,R.drawable.love04,R.drawable.love05,R.drawable.love06,
            R.drawable.love07,R.drawable.love08,R.drawable.love09,R.drawable.love10,R.drawable.love11,R.drawable.love12,
            R.drawable.love13,R.drawable.love14,R.drawable.love15,R.drawable.love16,R.drawable.love17,R.drawable.love18,
    };
    private int [] stickerGroup5={
            R.drawable.text_sticker01,R.drawable.text_sticker02,R.drawable.text_sticker03,R.drawable.text_sticker04,R.drawable.text_sticker05,R.drawable.text_sticker06,
            R.drawable.text_sticker07,R.drawable.text_sticker08,R.drawable.text_sticker09,R.drawable.text_sticker10,R.drawable.text_sticker11,R.drawable.text_sticker12,
            R.drawable.text_sticker13,R.drawable.text_sticker14,R.drawable.text_sticker15,R.drawable.text_sticker16,R.drawable.text_sticker17,R.drawable.text_sticker18,
            R.drawable.text_sticker19,R.drawable.text_sticker20,R.drawable.text_sticker21,R.drawable.text_sticker22,
    };
    private int [] stickerGroup6={
            R.drawable.wedding01,R.drawable.wedding02,R.drawable.wedding03,R.drawable.wedding04,R.drawable.wedding05,R.drawable.wedding06,
            R.drawable.wedding07,R.drawable.wedding08,R.drawable.wedding09,R.drawable.wedding10,R.drawable.wedding11,R.drawable.wedding12,
            R.drawable.wedding13,R.drawable.wedding14,R.drawable.wedding15,R.drawable.wedding16,R.drawable.wedding17,R.drawable.wedding18,
            R.drawable.wedding19,R.drawable.wedding20,R.drawable.wedding21,R.drawable.wedding22,

    };

    /**
     * Starts at 1 to agree with onCreateView, which builds the first adapter from stickerGroup1
     * and shows marker1; only onClick changes it, always to a value from 1 to 6.
     */
    private int stickerGroupNumber=1;



    @Override
    public void onResume() {
        super.onResume();
        // The root view must be focusable in touch mode and hold focus, or the key listener set
        // below would receive no key events.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener( new View.OnKeyListener() {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event )
            {
                // Only the release of the back key is handled; every other event, including the
                // back key's press, returns false and is left to other handlers.
                if( event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK )
                {
                    Log.i("Fragment...", "back press");
                    if(listner!=null){
                        listner.stickerOnCancel();
                    }
                    // Remove the fragment
                    getActivity().getFragmentManager().beginTransaction().remove(StickerFragment.this).commit();
                    // Returning true consumes the release, so it is not handled again elsewhere.
                    return true;
                }

                return false;
            }
        } );
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment returns the view and the framework attaches
        // it to the container.
        View rootView = inflater.inflate(
                R.layout.sticker_fragment_layout, container, false);

        stickerGridView = (GridView) rootView.findViewById(R.id.stickerGridView);
        // The grid starts on group 1, matching the initial stickerGroupNumber.
        GridAdapter stickerGridAdapter= new GridAdapter(stickerGroup1,getActivity());
        stickerGridView.setAdapter(stickerGridAdapter);

        imgViewStickerGroup1 = (ImageView) rootView.findViewById(R.id.stickerGroup1);
        imgViewStickerGroup2 = (ImageView) rootView.findViewById(R.id.stickerGroup2);
        imgViewStickerGroup3 = (ImageView) rootView.findViewById(R.id.stickerGroup3);
        imgViewStickerGroup4 = (ImageView) rootView.findViewById(R.id.stickerGroup4);
        imgViewStickerGroup5 = (ImageView) rootView.findViewById(R.id.stickerGroup5);
        imgViewStickerGroup6 = (ImageView) rootView.findViewById(R.id.stickerGroup6);


        // All six tabs route to this fragment's onClick.
        imgViewStickerGroup1.setOnClickListener(this);
        imgViewStickerGroup2.setOnClickListener(this);
        imgViewStickerGroup3.setOnClickListener(this);
        imgViewStickerGroup4.setOnClickListener(this);
        imgViewStickerGroup5.setOnClickListener(this);
        imgViewStickerGroup6.setOnClickListener(this);


        stickerGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

                // Exactly one of the checks below matches, since stickerGroupNumber only ever
                // holds 1 to 6, so res is replaced. For example, with group 4 active and pos 2,
                // res becomes stickerGroup4[2], the love03 drawable.
                int res = 0;
                if (stickerGroupNumber==1){
                    res = stickerGroup1[pos];
                }
                if (stickerGroupNumber==2){
                    res = stickerGroup2[pos];
                }
                if (stickerGroupNumber==3){
                    res = stickerGroup3[pos];
                }
                if (stickerGroupNumber==4){
                    res = stickerGroup4[pos];
                }
                if (stickerGroupNumber==5){
                    res = stickerGroup5[pos];
                }
                if (stickerGroupNumber==6){
                    res = stickerGroup6[pos];
                }
                // The listener hears the choice first; the fragment then removes itself, so a
                // selection always closes the picker.
                if(listner!=null){
                    listner.stickerOnClick(res);
                }
                getActivity().getFragmentManager().beginTransaction().remove(StickerFragment.this).commit();
            }
        });

        // The title text uses a font loaded from the app's assets folder.
        Typeface type = Typeface.createFromAsset(getActivity().getAssets(), "fonts/roboto_light.ttf");

        TextView titleActionBar = (TextView) rootView.findViewById(R.id.sticker_titleActionBar);
        titleActionBar.setText("Select a Sticker");
        titleActionBar.setTypeface(type);

        // The confirm control is hidden, because tapping a grid cell already completes the
        // selection.
        LinearLayout buttonTick = (LinearLayout) rootView.findViewById(R.id.sticker_buttonTick);
        buttonTick.setVisibility(View.GONE);

        marker1 = rootView.findViewById(R.id.markerGroup1);
        marker2 = rootView.findViewById(R.id.markerGroup2);
        marker3 = rootView.findViewById(R.id.markerGroup3);
        marker4 = rootView.findViewById(R.id.markerGroup4);
        marker5 = rootView.findViewById(R.id.markerGroup5);
        marker6 = rootView.findViewById(R.id.markerGroup6);

        // Initial marker state, matching group 1.
        marker1.setVisibility(View.VISIBLE);
        marker2.setVisibility(View.GONE);
        marker3.setVisibility(View.GONE);
        marker4.setVisibility(View.GONE);
        marker5.setVisibility(View.GONE);
        marker6.setVisibility(View.GONE);



        return rootView;
    }

    @Override
    public void onClick(View v) {
        // Each case sets the group number, builds a new adapter over that group's array and shows
        // only that group's marker, so number, adapter and marker stay in step. For example,
        // tapping stickerGroup3 sets 3, fills the grid with the 22 emotion ids and shows marker3.
        switch (v.getId()){
            case R.id.stickerGroup1:
                stickerGroupNumber=1;
                GridAdapter stickerGridAdapter1= new GridAdapter(stickerGroup1,getActivity());
                stickerGridView.setAdapter(stickerGridAdapter1);

                marker1.setVisibility(View.VISIBLE);
                marker2.setVisibility(View.GONE);
                marker3.setVisibility(View.GONE);
                marker4.setVisibility(View.GONE);
                marker5.setVisibility(View.GONE);
                marker6.setVisibility(View.GONE);

                break;

            case R.id.stickerGroup2:
                stickerGroupNumber=2;
                GridAdapter stickerGridAdapter2= new GridAdapter(stickerGroup2,getActivity());
                stickerGridView.setAdapter(stickerGridAdapter2);

                marker1.setVisibility(View.GONE);
                marker2.setVisibility(View.VISIBLE);
                marker3.setVisibility(View.GONE);
                marker4.setVisibility(View.GONE);
                marker5.setVisibility(View.GONE);
                marker6.setVisibility(View.GONE);

                break;

            case R.id.stickerGroup3:
                stickerGroupNumber=3;
                GridAdapter stickerGridAdapter3= new GridAdapter(stickerGroup3,getActivity());
                stickerGridView.setAdapter(stickerGridAdapter3);

                marker1.setVisibility(View.GONE);
                marker2.setVisibility(View.GONE);
                marker3.setVisibility(View.VISIBLE);
                marker4.setVisibility(View.GONE);
                marker5.setVisibility(View.GONE);
                marker6.setVisibility(View.GONE);

                break;

            case R.id.stickerGroup4:
                stickerGroupNumber=4;
                GridAdapter stickerGridAdapter4= new GridAdapter(stickerGroup4,getActivity());
                stickerGridView.setAdapter(stickerGridAdapter4);

                marker1.setVisibility(View.GONE);
                marker2.setVisibility(View.GONE);
                marker3.setVisibility(View.GONE);
                marker4.setVisibility(View.VISIBLE);
                marker5.setVisibility(View.GONE);
                marker6.setVisibility(View.GONE);

                break;

            case R.id.stickerGroup5:
                stickerGroupNumber=5;
                GridAdapter stickerGridAdapter5= new GridAdapter(stickerGroup5,getActivity());
                stickerGridView.setAdapter(stickerGridAdapter5);

                marker1.setVisibility(View.GONE);
                marker2.setVisibility(View.GONE);
                marker3.setVisibility(View.GONE);
                marker4.setVisibility(View.GONE);
                marker5.setVisibility(View.VISIBLE);
                marker6.setVisibility(View.GONE);

                break;

            case R.id.stickerGroup6:
                stickerGroupNumber=6;
                GridAdapter stickerGridAdapter6= new GridAdapter(stickerGroup6,getActivity());
                stickerGridView.setAdapter(stickerGridAdapter6);

                marker1.setVisibility(View.GONE);
                marker2.setVisibility(View.GONE);
                marker3.setVisibility(View.GONE);
                marker4.setVisibility(View.GONE);
                marker5.setVisibility(View.GONE);
                marker6.setVisibility(View.VISIBLE);

                break;

        }

    }
    /**
     * Stores one listener; a later call replaces it, and passing null turns off the callbacks
     * while taps still close the fragment.
     */
    public void setOnStickerGridClickListner(StickerGridClickListner stListner){
        listner=stListner;
    }

    /**
     * stickerOnClick receives the chosen drawable resource id; stickerOnCancel is called when the
     * back key is released.
     */
    public interface StickerGridClickListner{
        public void stickerOnClick(int stickerRes);
        public void stickerOnCancel();
    }


}
