/*
 * Lets the user type text and choose its font, size and color, previewing each choice on the
 * EditText, then returns the choices to the caller as result extras. Two Gallery widgets, one of
 * font previews and one of size images, sit in panels that the Fonts and Size buttons toggle so
 * only one shows at a time. The Color button opens an AmbilWarnaDialog. The choices are kept in
 * externalFont and typeFaceName, textsize and textcolor. Done puts the text, textcolor, textsize
 * and typeface into an Intent, sets RESULT_OK and finishes, or shows a toast if the text is empty.
 */
package com.evnonex.watermark;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import yuku.ambilwarna.AmbilWarnaDialog;

/**
 * Handles the four toolbar buttons itself, through onClick.
 */
public class TextActivity extends Activity implements View.OnClickListener{
	LinearLayout  font_size_btn;
	LinearLayout font_color_but;
	LinearLayout font_done_but;
	LinearLayout font_style_but;
	private Gallery font_style_ga;
	private Gallery font_size_ga;
	private LinearLayout font_style_lay;
	private LinearLayout font_size_lay;
	private TextView mFontTextView;
	private TextView mColorTextView;
	private TextView mSizeTextView;
	private TextView mTopTextView;

	
	private String edit_text_str=null;
	private EditText text_edt=null;
	/**
	 * Stays null until a font is picked, and then the typeface extra sent back is null.
	 */
	private String typeFaceName=null;
	/**
	 * Asset file names in the same order as fontstyle_drawable and the font gallery's positions;
	 * the selection handler copies the chosen name into typeFaceName, so the caller receives a
	 * file name rather than a Typeface.
	 */
	private String typefaceList[]={"Creator_Campotype_smcp.otf",
								"Gangnam.ttf",
								"GREEB___.ttf",
								"ITCEDSCR.TTF",
								"Little Snorlax.ttf",
								"Miss Smarty Pants Skinny.ttf",
								"Miss Smarty Pants.ttf",
								"POSTOFFICE.ttf",
								"riesling.ttf",
								"SouthernAire_Personal_Use_Only.ttf"};
	
	private Integer[] fontstyle_drawable={
			R.drawable.font1_creator,
			R.drawable.font2_gangnam,
			R.drawable.font3_greet,
			R.drawable.font4_itcedscr,
			R.drawable.font5_little,
			R.drawable.font6_miss,
			R.drawable.font7_miss,
			R.drawable.font8_postoffice,
			R.drawable.font9_riesling,
			R.drawable.font10_southern
			
	};
	
	/**
	 * Size preview images, 20 of them; position p stands for 22 + 4p, so position 5 is 42 and
	 * position 19 is 98.
	 */
	Integer[] fontsize_drawable={
			R.drawable.text_22,
			R.drawable.text_26,
			R.drawable.text_30,
			R.drawable.text_34,
			R.drawable.text_38,
			R.drawable.text_42,
			R.drawable.text_46,
			R.drawable.text_50,
			R.drawable.text_54,
			R.drawable.text_58,
			R.drawable.text_62,
			R.drawable.text_66,
			R.drawable.text_70,
			R.drawable.text_74,
			R.drawable.text_78,
			R.drawable.text_82,
			R.drawable.text_86,
			R.drawable.text_90,
			R.drawable.text_94,
			R.drawable.text_98,
	};

	private Typeface externalFont=null;
	/**
	 * Starts at 100, outside the gallery's range of 22 to 98, so until a size is picked both the
	 * preview and the returned textsize are 100.
	 */
	private float textsize=100.0f;
	/**
	 * Held separately from the EditText because Done reads this field; onCreate sets it to white.
	 */
	private int textcolor=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.textsyles);
		
		Typeface type = Typeface.createFromAsset(getAssets(),"fonts/roboto_light.ttf"); 

		mFontTextView = (TextView) findViewById(R.id.btn_font_text);
		mColorTextView = (TextView) findViewById(R.id.btn_color_text);
		mSizeTextView = (TextView) findViewById(R.id.btn_size_text);
		mTopTextView = (TextView) findViewById(R.id.addtextview);
		
		mFontTextView.setTypeface(type);
		mColorTextView.setTypeface(type);
		mSizeTextView.setTypeface(type);
		mTopTextView.setTypeface(type);

		
		text_edt=(EditText)findViewById(R.id.text_edt);
		// The preview color and the stored color are set together, so what is returned matches
		// what is shown.
		text_edt.setTextColor(Color.WHITE);
		textcolor=Color.WHITE;
		
		text_edt.setTextSize(textsize);
		
		font_style_lay=(LinearLayout)findViewById(R.id.font_style_lay);
		font_size_lay=(LinearLayout)findViewById(R.id.font_size_lay);
		
		
		font_style_but=(LinearLayout)findViewById(R.id.btnFonts);
		font_style_but.setOnClickListener(this);

		font_color_but=(LinearLayout)findViewById(R.id.btnColor);
		font_color_but.setOnClickListener(this);
		
		font_size_btn=(LinearLayout)findViewById(R.id.btnSize);
		font_size_btn.setOnClickListener(this);
		
		font_done_but=(LinearLayout)findViewById(R.id.btnDoneText);
		font_done_but.setOnClickListener(this);
		
		
		font_style_ga=(Gallery)findViewById(R.id.font_style_ga);
		font_style_ga.setAdapter(new FontStyle(this));
		font_style_ga.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Each position loads the asset at the same index of typefaceList; the gallery has
				// 10 items, the same as that list.
				if (position==0) {
					externalFont = Typeface.createFromAsset(getAssets(),"Creator_Campotype_smcp.otf");
				}else if(position==1) {
					externalFont = Typeface.createFromAsset(getAssets(),"Gangnam.ttf");
				}else if(position==2){
					externalFont = Typeface.createFromAsset(getAssets(), "GREEB___.ttf");
				}else if(position==3){
					externalFont = Typeface.createFromAsset(getAssets(), "ITCEDSCR.TTF");
				}else if(position==4){
					externalFont = Typeface.createFromAsset(getAssets(), "Little Snorlax.ttf");
				}else if(position==5){
					externalFont = Typeface.createFromAsset(getAssets(), "Miss Smarty Pants Skinny.ttf");
				}else if(position==6){
					externalFont = Typeface.createFromAsset(getAssets(), "Miss Smarty Pants.ttf");					
				}else if(position==7){
					externalFont = Typeface.createFromAsset(getAssets(), "POSTOFFICE.ttf");
				}else if(position==8){
					externalFont = Typeface.createFromAsset(getAssets(), "riesling.ttf");
				}else if(position==9){
					externalFont = Typeface.createFromAsset(getAssets(), "SouthernAire_Personal_Use_Only.ttf");
					
				}
				typeFaceName=typefaceList[position];
				
				// Reapplies the current size before the new typeface, so changing the font keeps
				// the chosen size.
				text_edt.setTextSize(textsize);
				text_edt.setTypeface(externalFont);
			}
		});
		
		font_size_ga=(Gallery)findViewById(R.id.font_size_ga);
		font_size_ga.setAdapter(new FontSize(this));
		
		
		font_size_ga.setOnItemClickListener (new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				
				// Each branch updates both textsize and the EditText, so the returned size matches
				// the preview; for example, position 3 gives 34.
				if(position==0){
					textsize=22f;
					text_edt.setTextSize(22f);
				}else if (position==1) {
					textsize=26f;
					text_edt.setTextSize(26f);
				}else if (position==2) {
					textsize=30f;
					text_edt.setTextSize(30f);
				}else if (position==3) {
					textsize=34f;
					text_edt.setTextSize(34f);
				}else if (position==4) {
					textsize=38f;
					text_edt.setTextSize(38f);
				}else if (position==5) {
					textsize=42f;
					text_edt.setTextSize(42f);
				}else if (position==6) {
					textsize=46f;
					text_edt.setTextSize(46f);
				}else if (position==7) {
					textsize=50f;
					text_edt.setTextSize(50f);
				}else if (position==8) {
					textsize=54f;
					text_edt.setTextSize(54f);
				}else if (position==9) {
					textsize=58f;
					text_edt.setTextSize(58f);
				}else if (position==10) {
					textsize=62f;
					text_edt.setTextSize(62f);
				}else if (position==11) {
					textsize=66f;
					text_edt.setTextSize(66f);
				}else if (position==12) {
					textsize=70f;
					text_edt.setTextSize(70f);
				}else if (position==13) {
					textsize=74f;
					text_edt.setTextSize(74f);
				}else if (position==14) {
					textsize=78f;
					text_edt.setTextSize(78f);
				}else if (position==15) {
					textsize=82f;
					text_edt.setTextSize(82f);
				}else if (position==16) {
					textsize=86f;
					text_edt.setTextSize(86f);
				}else if (position==17) {
					textsize=90f;
					text_edt.setTextSize(90f);
				}else if (position==18) {
					textsize=94f;
					text_edt.setTextSize(94f);
				}else if (position==19) {
					textsize=98f;
					text_edt.setTextSize(98f);
				}
				
				
			}
		});
	
}

	@Override
	public void onClick(View v) {
		int id=v.getId();
		
		switch (id) {
		// The font and size panels are toggled so only one is visible at a time.
		case R.id.btnFonts:
			font_style_lay.setVisibility(View.VISIBLE);
			font_size_lay.setVisibility(View.GONE);
			break;

		case R.id.btnSize:
			font_size_lay.setVisibility(View.VISIBLE);
			font_style_lay.setVisibility(View.GONE);
			break;
		case R.id.btnColor:			
			colorpicker();
			break;
		
		case R.id.btnDoneText:
			edit_text_str = text_edt.getText().toString();
			 // Only a zero-length string is refused; text made only of spaces is accepted.
			 if (!(edit_text_str.length() == 0)) {
				Intent intent = new Intent();
				intent.putExtra("text", edit_text_str);
				intent.putExtra("textcolor", textcolor);
				// textsize is sent as a float, textcolor as an int and typeface as a String that
				// may be null.
				intent.putExtra("textsize", textsize);
				intent.putExtra("typeface", typeFaceName);
				
				setResult(Activity.RESULT_OK, intent);
				finish();
			}else {
				Toast.makeText(getApplicationContext(), "Please Enter Some Message", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}	
	class FontSize  extends BaseAdapter
	{
	    Context ctx;
	    /**
	     * Never assigned, so it stays 0, and setBackgroundResource(0) leaves the image with no
	     * background.
	     */
	    int imageBackground;
	    
	    public FontSize(TextActivity text)
	    {
	        ctx = text;
	    }
	    /**
	     * Gallery length follows the size image array.
	     */
	    public int getCount()
	    {
	        // returns the number of images
	        return fontsize_drawable.length;
	    }
	    public Object getItem(int position)
	    {
	        // returns the ID of an item
	        return position;
	    }
	    public long getItemId(int position)
	    {
	        // returns the ID of an item
	        return position;
	    }
	    // returns an ImageView view
	    public View getView(int position, View convertView, ViewGroup parent)
	    {
	        // A new ImageView is built for every call; convertView is not reused.
	        ImageView imageview = new ImageView(ctx);
	        imageview.setImageResource(fontsize_drawable[position]);
	        imageview.setScaleType(ImageView.ScaleType.FIT_XY);
	        imageview.setBackgroundResource(imageBackground);
	        return imageview;
	    }
	}
	
	class FontStyle  extends BaseAdapter
	{
	    Context ctx;
	    int imageBackground;

	    public FontStyle(TextActivity text)
	    {
	        ctx = text;
	    }
	    /**
	     * Gallery length follows the font preview array, which matches typefaceList's 10 entries.
	     */
	    public int getCount()
	    {
	        // returns the number of images
	        return fontstyle_drawable.length;
	    }
	    public Object getItem(int position)
	    {
	        // returns the ID of an item
	        return position;
	    }
	    public long getItemId(int position)
	    {
	        // returns the ID of an item
	        return position;
	    }
	    // returns an ImageView view
	    public View getView(int position, View convertView, ViewGroup parent)
	    {
	        ImageView imageview = new ImageView(ctx);
	        imageview.setImageResource(fontstyle_drawable[position]);


	        imageview.setScaleType(ImageView.ScaleType.FIT_XY);
	        imageview.setBackgroundResource(imageBackground);
	        return imageview;
	    }
	}
	/**
	 * The dialog always opens at green, whatever textcolor is; onOk stores the color and previews
	 * it, and onCancel leaves both unchanged.
	 */
	public void colorpicker() {AmbilWarnaDialog dialog = new AmbilWarnaDialog(this, Color.GREEN, new AmbilWarnaDialog.OnAmbilWarnaListener() {
	    @Override
	    public void onCancel(AmbilWarnaDialog dialog) {}
	  @Override
	    public void onOk(AmbilWarnaDialog dialog, int color) {
	    	textcolor=color;
	        text_edt.setTextColor(color);
	    }
	  
	});
		dialog.show();
}
	
	/**
	 * Falls back to the default behavior, which finishes without calling setResult, so the caller
	 * gets no extras.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}


	@Override
	protected void onStart() {

		super.onStart();
	}
}
