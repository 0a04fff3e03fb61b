/*
 * Hosts the drawing screen: a DrawingView plus menus for brushes, stroke, size, spacing,
 * backgrounds and tools, each a single-choice dialog built from an AdapterItem array. onCreate
 * finds the views and calls setup(), which loads every brush animation into the view's
 * available-animation map and builds the menu arrays. It then wires the buttons and finally calls
 * readState(), which rebuilds the canvas from the CURRENT_VIEW JSON that onPause writes through
 * DrawState.saveState. Settings are shared through the WALLPAINTER_STATE preferences:
 * PAINT_STROKE, PAINT_COLOR, SETTINGS_SPACING, CROSS_PROMO, CURRENT_VIEW and
 * CURRENT_LIVE_WALLPAPER. Photos come back through onActivityResult, and actions that wait on a
 * permission come back through onRequestPermissionsResult.
 */
package com.jalbeza.app.firedrawing;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.camocode.android.ads.ActionAdListener;
import com.camocode.android.ads.AdsManager;
import com.camocode.android.common.tools.BitmapTools;
import com.camocode.android.common.tools.Tools;
import com.jalbeza.app.firedrawing.adapters.AdapterItem;
import com.jalbeza.app.firedrawing.adapters.BrushAdapter;
import com.jalbeza.app.firedrawing.adapters.SpinnerArrayAdapter;
import com.jalbeza.app.firedrawing.domain.Brush;
import com.jalbeza.app.firedrawing.domain.EraserTool;
import com.jalbeza.app.firedrawing.domain.Frame;
import com.jalbeza.app.firedrawing.domain.FreePaintTool;
import com.jalbeza.app.firedrawing.domain.PaintTool;
import com.jalbeza.app.firedrawing.tools.CaptionTool;
import com.jalbeza.app.firedrawing.tools.DrawState;
import com.jalbeza.app.firedrawing.undoredo.SavedBrush;
import com.jalbeza.app.firedrawing.undoredo.SavedChange;
import com.jalbeza.app.firedrawing.view.DrawingView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.SVBar;
import com.larswerkman.holocolorpicker.SaturationBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * The view and menu fields below are filled in onCreate and setup(). Each AdapterItem array backs
 * one dialog and is indexed directly by the dialog's "which" position, so the array order must
 * match the order of the adapter's rows.
 */
public class Painter extends BaseActivity implements Const {

	/**
	 * These buttons are looked up with findViewById in onCreate rather than bound by ButterKnife,
	 * so they stay null until onCreate has run that far.
	 */
	Button						buttonBrush;
	Button						buttonBacground;
	Button						buttonUndo;
	Button						buttonRedo;
	Button						buttonTools;
	Button						buttonEraser;
	DrawingView					drawingView;

	/**
	 * One item per entry of R.array.brusheNames, in resource order. Each item's value is the brush
	 * name, which is also its key in drawingView.getAvailableAnims().
	 */
	AdapterItem[]				brushItems;
	AdapterItem[]				sizeItems;
	AdapterItem[]				tools;
	AdapterItem[]				backgrounds;
	AdapterItem[]				spacing;

	private AdsManager			adsManager;
	/**
	 * Set while an interstitial ad is pending before the wallpaper intent, and cleared in the ad
	 * callback. The brush, eraser, tools and background buttons return at once while it is set;
	 * undo and redo ignore it.
	 */
	private boolean				isMenuLocked	= false;

	/**
	 * Filled by ButterKnife.bind in onCreate and handed to enableAdmob there, so the bind must
	 * come before that call.
	 */
	@BindView(R.id.bannerContainer)
	RelativeLayout				bannerContainer;

	/**
	 * Each code names the action to resume once the permission dialog answers: 123 is the gallery
	 * pick, 124 the camera, 125 save as photo and 126 share.
	 */
	private final int			REQUEST_CODE_ASK_PERMISSIONS			= 123;
	private final int			REQUEST_CODE_ASK_PERMISSIONS_CAMERA		= 124;
	private final int			REQUEST_CODE_ASK_PERMISSIONS_WRITE		= 125;
	private final int			REQUEST_CODE_ASK_PERMISSIONS_SHARE		= 126;

	/**
	 * Handles only successful results, so a cancelled pick leaves the background as it was. Code
	 * 21234 is the camera request from getPictureFromCamera and 12233 is the gallery request from
	 * getPictureFromGallery. Each path decodes at no more than the view size capped to 720x1280
	 * and installs the bitmap only if decoding worked.
	 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i("drawanimated", "Params: " + requestCode + " -- " + resultCode + " -- " + 0);
		if (resultCode == RESULT_OK) {
			Frame f = null;
			if (requestCode == 21234) {
				drawingView.recycleBitmap();
				// The camera was told to write temp.jpg at the root of external storage, so the
				// loop scans that directory for the name. If no entry matches, f1 keeps pointing
				// at the directory itself.
				File f1 = new File(android.os.Environment.getExternalStorageDirectory().toString());
				for (File temp : f1.listFiles()) {
					if (temp.getName().equals("temp.jpg")) {
						f1 = temp;
						break;
					}
				}
				// Caps the decode size. A 1080x1920 view asks for 720x1280, while a 600x1000 view
				// asks for 600x1000 unchanged.
				Bitmap bitmap = BitmapTools.getBitmapFromExternalFile(this,f1.getAbsolutePath(), Math.min(drawingView.getWidth(), 720),
						Math.min(drawingView.getHeight(), 1280));
				f = new Frame(bitmap, 0);
				// The file path stays with the frame next to its bitmap. readState rebuilds a
				// file-backed background the same way from a saved path.
				f.filePath = f1.getAbsolutePath();
				if (f.bitmap == null) {
					Toast.makeText(this, getString(R.string.failed_to_read_photo), Toast.LENGTH_LONG).show();
				}
			} else if (requestCode == 12233) {
				drawingView.recycleBitmap();
				// The gallery hands back a content Uri. getPath turns it into a file path through
				// the MediaStore DATA column and returns null when that lookup fails, which leads
				// to the toast below.
				final Uri selectedImageUri = data.getData();
				final String selectedImagePath = getPath(selectedImageUri, this);
				Log.d("drawanimated", "Photo uri: " + selectedImageUri.getPath());
				if (selectedImagePath != null) {
					Bitmap bitmap = BitmapTools.getBitmapFromExternalFile(this,selectedImagePath, Math.min(drawingView.getWidth(), 720),
							Math.min(drawingView.getHeight(), 1280));
					f = new Frame(bitmap, 0);
					f.filePath = getPath(selectedImageUri, this);
					if (f.bitmap == null) {
						Toast.makeText(this, getString(R.string.failed_to_read_photo), Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, getString(R.string.failed_to_read_photo), Toast.LENGTH_LONG).show();
				}
			}

			// Only a frame with a decoded bitmap replaces the background. A failed decode has
			// already shown its toast and changes nothing here.
			if (f != null && f.bitmap != null) {
				drawingView.setSelectedBackground(f,true);
			}

		}
	}

	/**
	 * definitionFile is the resource id of a typed array of drawables. Every entry is cast to
	 * BitmapDrawable and becomes one frame, constructed with 200 where backgrounds use 0. The
	 * TypedArray is recycled once all frames are read.
	 */
	private Brush addBrush(int definitionFile, String anim) {
		Brush result = new Brush();
		result.selectedAnim = anim;
		TypedArray images = getResources().obtainTypedArray(definitionFile);
		for (int i = 0; i < images.length(); i++) {
			Frame f = new Frame(((BitmapDrawable)images.getDrawable(i)).getBitmap(),
					200);
			result.frames.add(f);
		}
		images.recycle();
		return result;
	}

	/**
	 * Opens the cross-promotion activity once per app versionName. The shown version is stored
	 * under CROSS_PROMO, so the screen appears again only when no value is stored or the installed
	 * version differs. commit() writes the value synchronously before onCreate continues.
	 */
	private void checkCrossPromo() {
		final String prefsName = "WALLPAINTER_STATE";
		SharedPreferences prefs = getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		try {
			String packageName = getPackageName();
			String versionName = getPackageManager().getPackageInfo( packageName, 0 ).versionName;
			if( ! prefs.getString("CROSS_PROMO", "").equals(versionName)) {
				Intent intent = new Intent(this, CrossPropmotion.class);
				startActivity(intent);
				prefs.edit().putString("CROSS_PROMO", versionName).commit();
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("drawanimated", "Package not found !", e);
		}
	}

	/**
	 * Sets selectSize on whatever tool is currently selected, so callers must select the eraser or
	 * PaintTool first. Passing -1 opens the list with no row preselected.
	 */
	private void chooseSize() {
		AlertDialog.Builder builder = new AlertDialog.Builder(Painter.this);
		final BrushAdapter adapter = new BrushAdapter(Painter.this, sizeItems);
		builder.setTitle(getString(R.string.dialog_select_brush_size));
		builder.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				String val = sizeItems[which].getVal();
				Log.d("drawanimated", "chosen " + val);
				drawingView.getSelectedTool().selectSize = val;
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * Maps the chosen name to an integer resource, with any name other than "middle" or "dense"
	 * falling back to rare. The number is stored as a string under SETTINGS_SPACING, where setup()
	 * parses it back with Integer.valueOf, and is also pushed to the application at once so it
	 * applies without a restart.
	 */
	private void chooseSpacing() {
		AlertDialog.Builder builder = new AlertDialog.Builder(Painter.this);
		final BrushAdapter adapter = new BrushAdapter(Painter.this, spacing);
		builder.setTitle(getString(R.string.dialog_select_spacing));
		builder.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				String val = spacing[which].getVal();
				Log.d("drawanimated", "chosen " + val);
				// Every case below overwrites this starting value; it only gives the variable an
				// initial assignment.
				int space = getResources().getInteger(R.integer.rare);
				switch (val) {
				case "rare":
				default: space = getResources().getInteger(R.integer.rare); break;
				case "middle": space  = getResources().getInteger(R.integer.middle); break;
				case "dense": space  = getResources().getInteger(R.integer.dense); break;
				}

				final String prefsName = "WALLPAINTER_STATE";
				SharedPreferences prefs = getSharedPreferences(prefsName, Context.MODE_PRIVATE);
				SharedPreferences.Editor ed = prefs.edit();
				ed.putString("SETTINGS_SPACING", String.valueOf(space));
				ed.commit();
				((WallpainterApplication) getApplication()).setSpacing(space);
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * Offers every brush except the first entry of brushItems. Spinner position p therefore maps
	 * to butterFliesNames[p], which is brushItems[p + 1]. Empty text just closes the dialog.
	 * Otherwise CaptionTool.convertToBrush builds the caption from the named animation and the
	 * view makes it the active caption.
	 */
	private void createCaption() {
		View innerView = getLayoutInflater().inflate(R.layout.dialog_caption, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(Painter.this);
		builder.setView(innerView);
		final AlertDialog alertDialog = builder.create();

		// copyOfRange drops index 0 and keeps the rest, so a list of five brushes gives four
		// choices here.
		final AdapterItem [] butterflies = Arrays.copyOfRange(brushItems,1,brushItems.length);
		final String [] butterFliesNames = new String[ butterflies.length];
		for (int i = 0; i < butterflies.length; i++) {
			butterFliesNames[i] = butterflies[i].getName();
		}
		final SpinnerArrayAdapter adapterButterflies = new SpinnerArrayAdapter(this,
				R.id.imageViewItem,butterFliesNames, butterflies);
		builder.setTitle(getString(R.string.dialog_select_brush));
		final Spinner spinner = (Spinner)innerView.findViewById(R.id.spinnerBrush);
		spinner.setAdapter(adapterButterflies);
		final EditText line = (EditText) innerView.findViewById(R.id.editTextCaption);
		innerView.findViewById(R.id.buttonFinisCaption).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.d("drawanimated", "Selected brush: " + spinner.getSelectedItemPosition());
				if (line.getText().length() > 0) {
					CaptionTool.Caption caption = CaptionTool.convertToBrush(Painter.this, butterFliesNames[spinner.getSelectedItemPosition()],
							drawingView.getAvailableAnims(), line.getText().toString());
					drawingView.setActiveCaption(caption);
				}
				alertDialog.dismiss();
			}
		});
		alertDialog.show();
	}

	/**
	 * Builds the component from the service class's package name and canonical name.
	 */
	private ComponentName createLiveWallaperComponentName() {
		String packageName = PainterWallpaperService.class.getPackage().getName();
		String className = PainterWallpaperService.class.getCanonicalName();
		ComponentName result = new ComponentName(packageName, className);
		return result;
	}

	/**
	 * Reads the DATA column of the first row that the Uri returns. Any exception, such as a null
	 * cursor or a missing column, is logged and the method returns null, which callers treat as a
	 * failed read. managedQuery ties the cursor to the activity's lifecycle.
	 */
	public String getPath(Uri uri, Activity activity) {
		String selectedImagePath = null;
		try {
			//1:MEDIA GALLERY --- query from MediaStore.Images.Media.DATA
			String[] projection = { MediaStore.Images.Media.DATA };
			Cursor cursor = activity.managedQuery(uri, projection, null, null, null);
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			selectedImagePath = cursor.getString(column_index);
		} catch (Exception e) {
			Log.e("drawanimated", "Failed to find path.", e);
		}
		return selectedImagePath;
	}

	/**
	 * Asks the camera to write a full-size image to temp.jpg at the root of external storage.
	 * onActivityResult then finds that file by name under request code 21234.
	 */
	private void getPictureFromCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File f = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
		startActivityForResult(intent, 21234);
	}

	/**
	 * Picks from the external image store, wrapped in a chooser. The result arrives in
	 * onActivityResult under code 12233.
	 */
	private void getPictureFromGallery() {
		Intent intent = new Intent(Intent.ACTION_PICK,
				android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		startActivityForResult(Intent.createChooser(intent,"Select File"), 12233);
	}

	/**
	 * Returns the display size in pixels, using getSize on API 13 and later and the older
	 * getWidth/getHeight before that. It sizes the default background, the view's destination
	 * rectangle and the dimensions saved in onPause.
	 */
	private Point getResolution() {
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			display.getSize(size);
		} else {
			size.x = display.getWidth();
			size.y = display.getHeight();
		}
		return size;
	}

	/**
	 * The dialog is shown before the picker is wired. The listener fires on each colour change
	 * rather than on OK, so callers apply and save colours live and the OK button only dismisses.
	 * The old centre colour shows the value in effect before the dialog opened.
	 */
	private void pickColor(final int oldColor, final ColorPicker.OnColorChangedListener listener) {
		final View innerView = getLayoutInflater().inflate(R.layout.color_picker_layout, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(Painter.this);
		builder.setTitle(getString(R.string.title_activity_color_picker));
		builder.setView(innerView);
		final AlertDialog dialogDetails = builder.create();
		dialogDetails.show();
		innerView.findViewById(R.id.buttonOkColor).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialogDetails.dismiss();
			}
		});
		ColorPicker picker = (ColorPicker) innerView.findViewById(R.id.picker);
		picker.setOldCenterColor(oldColor);
		picker.setOnColorChangedListener(listener);

		SaturationBar saturationBar = (SaturationBar) innerView.findViewById(R.id.saturationbar);
		picker.addSaturationBar(saturationBar);

		SVBar svBar = (SVBar) innerView.findViewById(R.id.svbar);
		picker.addSVBar(svBar);
	}

	/**
	 * Decodes the named asset at no more than the view size capped to 720x1280. It keeps the asset
	 * path on the frame so the background can be described again when state is saved.
	 */
	private void readBackgroundTemplate(String string) {
		drawingView.recycleBitmap();
		Frame f = new Frame(BitmapTools.getBitmapFromAsset(this, string, Math.min(drawingView.getWidth(), 720),
				Math.min(drawingView.getHeight(), 1280)), 0);
		f.assetPath = string;
		drawingView.setSelectedBackground(f,true);
	}

	/**
	 * CURRENT_VIEW holds the JSON that onPause writes, parsed here into SavedChange. The
	 * background kinds are applied in order: colour, drawable, asset, then file. Brushes are
	 * restored only when their animation name exists in the map setup() fills, so setup() must run
	 * first and brushes with unknown names are dropped. With no saved state, skull.png becomes the
	 * background, sized to the display.
	 */
	private void readState() {
		final String prefsName = "WALLPAINTER_STATE";
		SharedPreferences prefs = this.getSharedPreferences(prefsName, Context.MODE_PRIVATE);

		if (prefs.contains("CURRENT_VIEW")) {
			String currentViewJson = prefs.getString("CURRENT_VIEW", null);
			Log.d("drawanimated", "Json size: " + currentViewJson.length());

			GsonBuilder gsonBuilder = new GsonBuilder();
			Gson gson = gsonBuilder.create();

			SavedChange img = gson.fromJson(currentViewJson, SavedChange.class);
			if (img != null) {
				if (img.getBackgroundColor() != null) {
					drawingView.setSelectedBackgroundColor(img.getBackgroundColor(),false);
				}
				if (img.getBackgroundDrawable() != null) {
					Frame f = new Frame(((BitmapDrawable)getResources().getDrawable(img.getBackgroundDrawable())).getBitmap(), 0);
					f.drawableId = img.getBackgroundDrawable();
					drawingView.setSelectedBackground(f,false);
				}
				if (img.getBackgroundFileAsset() != null) {
					// readState runs inside onCreate, before the view is laid out and has a size.
					// So it caps the decode with the dimensions saved alongside the state instead
					// of drawingView's width and height.
					Frame f = new Frame(BitmapTools.getBitmapFromAsset(this, img.getBackgroundFileAsset(),
							Math.min(img.getWidth(), 720),
							Math.min(img.getHeight(), 1280)), 0);
					f.assetPath = img.getBackgroundFileAsset();
					drawingView.setSelectedBackground(f,true);
				}
				if (img.getBackgroundFile() != null) {
					Frame f = new Frame(BitmapTools.getBitmapFromExternalFile(this,img.getBackgroundFile(),
							Math.min(img.getWidth(), 720),
							Math.min(img.getHeight(), 1280)), 0);
					f.filePath = img.getBackgroundFile();
					drawingView.setSelectedBackground(f,false);
				}
				if (img.getBrushes() != null) {
					for (SavedBrush sb : img.getBrushes()) {
						if (sb.selectedAnim != null && drawingView.getAvailableAnims().get(sb.selectedAnim) != null) {
							// Each restored brush is built from the loaded template animation,
							// then takes the saved placement, scale, frame and elapsed time.
							// init() is called only after all of those fields are set.
							Brush brush = new Brush(drawingView.getAvailableAnims().get(sb.selectedAnim));
							brush.selectedAnim = sb.selectedAnim;
							brush.scale = sb.scale;
							brush.x = sb.x;
							brush.y = sb.y;
							brush.width = sb.width;
							brush.height = sb.height;
							brush.setCurrentFrame(sb.currentFrame);
							brush.setElapsedTime(sb.elapsedTime);
							brush.init();
							drawingView.getBrushes().add(brush);
						}
					}
				}
				if (img.getPaints() != null) {
					// Saved freehand paint strokes are appended as stored, after any already in
					// the view's list.
					drawingView.getSavedPaints().addAll(img.getPaints());
				}
			}
		} else {
			// Without saved state there is no stored size and the view is not yet measured, so the
			// display resolution bounds the decode.
			Point res = getResolution();
			Frame f = new Frame(BitmapTools.getBitmapFromAsset(this, "skull.png", Math.min(res.x, 720),
					Math.min(res.y, 1280)), 0);
			f.assetPath = "skull.png";
			drawingView.setSelectedBackground(f, false);
			Log.i("drawanimated", "Set default background: " + "skull.png");
		}
	}


	/**
	 * Names the file wallpainter_ plus the current time in milliseconds, so each save makes a new
	 * file. Any exception from saveToFile becomes a failure toast.
	 */
	private void saveAsPhoto(WallpainterApplication app) {
		try {
			saveToFile("wallpainter_" + String.valueOf(System.currentTimeMillis()));
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), getString(R.string.failed_saved_photo), Toast.LENGTH_LONG).show();
			Log.e("drawanimated", "Failed to save photo", e);
		}
	}

	/**
	 * Runs once from onCreate and leaves the menus and animation maps ready. It first recycles and
	 * clears any animations already loaded. R.array.brusheNames, brusheDefinition and
	 * brusheAnimations are read in parallel by index, as are each name array and its icon array
	 * below. The freehand tool starts from the saved stroke and colour, defaulting to 1 and opaque
	 * ARGB 0xFFC169FB.
	 */
	private void setup() {
		for (Brush b : drawingView.getAvailableAnims().values()) {
			b.recycle();
		}
		drawingView.getAvailableAnims().clear();

		String[] brushes = getResources().getStringArray(R.array.brusheNames);
		TypedArray brushesDefinitions = getResources().obtainTypedArray(R.array.brusheDefinition);
		TypedArray brushesAnimation = getResources().obtainTypedArray(R.array.brusheAnimations);
		brushItems = new AdapterItem[brushes.length];
		for (int i = 0; i < brushes.length; i++) {
			AdapterItem item = new AdapterItem(brushes[i], brushesAnimation.getDrawable(i), brushes[i], null);
			brushItems[i] = item;
			// The brush name is both the menu value and the key in the available-animation map.
			// That key is what PaintTool.setSelectedAnim and restored brushes look up.
			drawingView.getAvailableAnims().put(brushes[i], addBrush(brushesDefinitions.getResourceId(i, 0), brushes[i]));
		}
		brushesDefinitions.recycle();
		brushesAnimation.recycle();

		String[] sizes = getResources().getStringArray(R.array.brusheSizes);
		TypedArray sizesDefinitions = getResources().obtainTypedArray(R.array.brushSizeIcons);
		sizeItems = new AdapterItem[sizes.length];
		for (int i = 0; i < sizes.length; i++) {
			AdapterItem item = new AdapterItem(sizes[i], sizesDefinitions.getDrawable(i), sizes[i], null);
			sizeItems[i] = item;
		}
		sizesDefinitions.recycle();
		FreePaintTool tool = new FreePaintTool();
		// changeStroke writes PAINT_STROKE and PAINT_COLOR, so the last chosen stroke and colour
		// survive a restart.
		tool.stroke = getSharedPreferences("WALLPAINTER_STATE", Context.MODE_PRIVATE).getInt("PAINT_STROKE", 1);
		tool.color = getSharedPreferences("WALLPAINTER_STATE", Context.MODE_PRIVATE).getInt("PAINT_COLOR", 0xFFC169FB);
		drawingView.setSelectedTool(tool);
		// The spacing chosen before a restart, stored by chooseSpacing; 75 when none is stored.
		((WallpainterApplication) getApplication()).setSpacing(Integer.valueOf(getSharedPreferences("WALLPAINTER_STATE", Context.MODE_PRIVATE).getString("SETTINGS_SPACING", "75")));

		String[] spacingVal =  getResources().getStringArray(R.array.spacing);
		TypedArray spacingI = getResources().obtainTypedArray(R.array.spacingIcons);
		spacing = new AdapterItem[spacingVal.length];
		for (int i = 0; i < spacingVal.length; i++) {
			AdapterItem item = new AdapterItem(spacingVal[i], spacingI.getDrawable(i), spacingVal[i], null);
			spacing[i] = item;
		}
		spacingI.recycle();

		String[] backgroundsArray = getResources().getStringArray(R.array.backgrounds);
		TypedArray backgroundsIcons = getResources().obtainTypedArray(R.array.backgroundsIcons);
		backgrounds = new AdapterItem[backgroundsArray.length];
		for (int i = 0; i < backgroundsArray.length; i++) {
			AdapterItem item = new AdapterItem(backgroundsArray[i], backgroundsIcons.getDrawable(i), backgroundsArray[i], null);
			backgrounds[i] = item;
		}
		backgroundsIcons.recycle();

		String[] toolsArray = getResources().getStringArray(R.array.tools);
		TypedArray toolsIcons = getResources().obtainTypedArray(R.array.toolsIcons);
		tools = new AdapterItem[toolsArray.length];
		// tools has the same length as toolsArray, so this bound matches the string array.
		for (int i = 0; i < tools.length; i++) {
			AdapterItem item = new AdapterItem(toolsArray[i], toolsIcons.getDrawable(i), toolsArray[i], null);
			tools[i] = item;
		}
		toolsIcons.recycle();

		// The eraser animation goes into its own map under "eraser", the name both eraser entry
		// points assign to EraserTool.selectedAnim.
		drawingView.getAvailableErasers().put("eraser", addBrush(R.array.eraser, "eraser"));

		Point res = getResolution();
		// The destination rectangle covers the full display from the origin, e.g. 0,0 to
		// 1080,1920.
		drawingView.setDst(new Rect(0,0,res.x,res.y));
	}

	/**
	 * Saves first, then shares the MediaStore Uri string that saveToFile returns. A null result
	 * makes sharePhoto do nothing.
	 */
	private void shareAPhoto(WallpainterApplication app) {
		try {
			String photoF = saveToFile("wallpainter_" + String.valueOf(System.currentTimeMillis()));
			sharePhoto(photoF);
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), getString(R.string.failed_saved_photo), Toast.LENGTH_LONG).show();
			Log.e("drawanimated", "Failed to save photo", e);
		}
	}

	/**
	 * uri is the content Uri string from MediaStore insertImage. It is attached as EXTRA_STREAM
	 * with a JPEG type, and the chooser lets the user pick the receiving app.
	 */
	private void sharePhoto(String uri) {
		if (uri != null) {
			Log.i("drawanimated", "File to send: " + uri);
			Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
			sharingIntent.setType("image/jpeg");
			sharingIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{});
			sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(
					R.string.share_subjet));
			sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, getString(
					R.string.share_text));
			sharingIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.parse(uri));
			sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(Intent.createChooser(
					sharingIntent, getString(R.string.share_title)));
		}
	}

	/**
	 * First tries to preview the app's own wallpaper component directly. If the device cannot
	 * start that intent, it opens the generic live-wallpaper chooser and asks the user by toast to
	 * pick the wallpaper. A failure there is only logged.
	 */
	private void startWallpaperIntent(Intent wallpaperIntent) {
		try {
			startActivity(wallpaperIntent);

		} catch (Exception e) {
			Log.w("drawanimated", "Failed to start activity: " + e.getMessage());
			try {
				Intent intent = new Intent();
				intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
				startActivity(intent);
				Toast.makeText(getApplicationContext(), this.getString(R.string.toast_choose_wallpaper), Toast.LENGTH_LONG).show();
			} catch (Exception e1) {
				Log.e("drawanimated", "Cannot start wallpaper...");
			}
		}
	}

	/**
	 * Casts the selected tool to FreePaintTool, so it must only run after the brush menu has
	 * selected one. Colour and glow changes apply immediately. Stroke width applies only when OK
	 * is pressed.
	 */
	public void changeStroke() {
		final FreePaintTool freePaintTool = (FreePaintTool) drawingView.getSelectedTool();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.dialog_select_brush_size));
		LayoutInflater layoutinflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout) layoutinflater.inflate(R.layout.dialog_stroke, (ViewGroup) findViewById(R.id.dialog_root_element));
		final SeekBar dialogSeekBar = (SeekBar) layout.findViewById(R.id.dialog_seekbar);
		// The seek bar holds twice the stroke width, so stroke 3 shows as progress 6.
		dialogSeekBar.setProgress(freePaintTool.stroke * 2);
		ImageButton imageButton = (ImageButton) layout.findViewById(R.id.imageButtonPaintColor);
		CheckBox glow = (CheckBox) layout.findViewById(R.id.checkBoxGlow);
		glow.setChecked(drawingView.isGlow());
		imageButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int old = ((FreePaintTool) drawingView.getSelectedTool()).color;
				pickColor(old, new ColorPicker.OnColorChangedListener() {
					@Override
					public void onColorChanged(int color) {
						freePaintTool.color = color;
						// Each colour change is stored right away, so the freehand tool made next
						// in the brush menu or setup() starts with it.
						getSharedPreferences("WALLPAINTER_STATE", Context.MODE_PRIVATE).edit().putInt("PAINT_COLOR", freePaintTool.color).commit();
					}
				});
			}
		});
		glow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Glow changes at once and is not reverted if the dialog is dismissed without OK.
				drawingView.setGlow(isChecked);
			}
		});
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				((FreePaintTool) drawingView.getSelectedTool()).stroke = dialogSeekBar.getProgress() / 2;
				getSharedPreferences("WALLPAINTER_STATE", Context.MODE_PRIVATE).edit().putInt("PAINT_STROKE", ((FreePaintTool) drawingView.getSelectedTool()).stroke).commit();
				dialog.dismiss();
			}
		});
		builder.setView(layout);
		builder.create().show();
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Order matters: ButterKnife.bind comes before enableAdmob, setup() before any listener
		// reads the menu arrays, and readState() last so restored brushes find their animations.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		ButterKnife.bind(this);
		adsManager = new AdsManager(this);
		getSharedPreferences("WALLPAINTER_STATE", Context.MODE_PRIVATE);
		enableAdmob(bannerContainer);
		checkCrossPromo();
		drawingView = (DrawingView) findViewById(R.id.drawing);
		buttonBrush = (Button) findViewById(R.id.buttonBrush);
		buttonBacground = (Button) findViewById(R.id.buttonBacground);
		buttonUndo =  (Button) findViewById(R.id.buttonUndo);
		buttonRedo = (Button) findViewById(R.id.buttonRedo);
		buttonTools = (Button) findViewById(R.id.buttonTools);
		buttonEraser = (Button) findViewById(R.id.buttonEraser);
		setup();
		buttonUndo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				drawingView.undo();
			}
		});
		buttonRedo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				drawingView.redo();
			}
		});
		buttonEraser.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// While an interstitial is pending, taps on the menu buttons are ignored.
				if (isMenuLocked) return;
				// Does the same as the eraser entry in the tools menu: a new eraser, glow turned
				// off, then the size dialog.
				EraserTool tool = new EraserTool();
				tool.selectedAnim = "eraser";
				drawingView.setSelectedTool(tool);
				drawingView.setGlow(false);
				chooseSize();
			}
		});
		buttonBrush.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isMenuLocked) return;
				AlertDialog.Builder builder = new AlertDialog.Builder(Painter.this);
				final BrushAdapter adapter = new BrushAdapter(Painter.this, brushItems);
				builder.setTitle(getString(R.string.dialog_select_brush));
				builder.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						// "Paint" selects a freehand tool with the stored stroke and colour and
						// opens the stroke dialog. Any other name selects an animated PaintTool
						// for that brush and opens the size dialog.
						String val = brushItems[which].getVal();
						Log.d("drawanimated", "chosen " + val);
						switch (val) {
						case "Paint":
							FreePaintTool tool = new FreePaintTool();
							tool.stroke = getSharedPreferences("WALLPAINTER_STATE", Context.MODE_PRIVATE).getInt("PAINT_STROKE", 1);
							tool.color = getSharedPreferences("WALLPAINTER_STATE", Context.MODE_PRIVATE).getInt("PAINT_COLOR", 0xFFC169FB);
							drawingView.setSelectedTool(tool);
							changeStroke();
							break;
						default:
							PaintTool paintTool = new PaintTool();
							paintTool.setSelectedAnim(val);
							drawingView.setSelectedTool(paintTool);
							chooseSize();
						}
						dialog.dismiss();
					}
				});
				builder.create().show();
			}
		});
		buttonTools.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isMenuLocked) return;
				final WallpainterApplication app = (WallpainterApplication) getApplication();
				AlertDialog.Builder builder = new AlertDialog.Builder(Painter.this);
				final BrushAdapter adapter = new BrushAdapter(Painter.this, tools);
				builder.setTitle(getString(R.string.dialog_select_tools));
				builder.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						// Switches on the value strings from R.array.tools. A value with no case
						// leaves the dialog open and does nothing.
						switch (tools[which].getVal()) {
						case "eraser":
							EraserTool tool = new EraserTool();
							tool.selectedAnim = "eraser";
							drawingView.setSelectedTool(tool);
							drawingView.setGlow(false);
							dialog.dismiss();
							chooseSize();
							break;
						case "text":
							dialog.dismiss();
							createCaption();
							break;
						case "spacing":
							dialog.dismiss();
							chooseSpacing();
							break;
						case "save as photo":
							// On API 23 and later, a missing write permission is requested and the
							// method returns without dismissing. Code 125 then resumes saveAsPhoto
							// in onRequestPermissionsResult.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
								if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
									requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
											REQUEST_CODE_ASK_PERMISSIONS_WRITE);
									return;
								}
							}
							saveAsPhoto(app);
							dialog.dismiss();
							break;
						case "share a photo":
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
								if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
									requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
											REQUEST_CODE_ASK_PERMISSIONS_SHARE);
									return;
								}
							}
							shareAPhoto(app);
							dialog.dismiss();
							break;
						case "set as wallpaper":
							// The drawing is serialized into the application object and into
							// CURRENT_LIVE_WALLPAPER, which the wallpaper reads after a restart,
							// before the wallpaper picker starts. The component string must match
							// the PainterWallpaperService class name.
							String json = DrawState.getJsonString(drawingView);
							app.setJson(json);
							getSharedPreferences("WALLPAINTER_STATE", Context.MODE_PRIVATE).edit().putString("CURRENT_LIVE_WALLPAPER", json).commit();
							ComponentName componentName = new ComponentName(getPackageName(), "com.jalbeza.app.firedrawing.PainterWallpaperService");
							Log.d("drawanimated", "Component name: " + componentName.toString());
							final Intent wallpaperIntent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
							wallpaperIntent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, componentName);
							// With a network, the menus lock and the wallpaper intent waits for
							// the ad callback, which starts it and unlocks. Without one, the
							// intent starts at once. Either way the tools dialog is dismissed
							// right away.
							if (Tools.isNetAvailable(Painter.this)) {
								isMenuLocked = true;
								adsManager.showInterstitial(Painter.this, new ActionAdListener() {
									@Override
									public void startAction() {
										startWallpaperIntent(wallpaperIntent);
										isMenuLocked = false;
									}
								});
							} else {
								startWallpaperIntent(wallpaperIntent);
							}
							dialog.dismiss();
							break;
						case "remove ads":
							// Premium users get a message instead of the purchase flow.
							if (!app.isPremium()) {
								launchPurchaseFlow();
							} else {
								alert(getString(R.string.full_version));
							}
							dialog.dismiss();
							break;
						// Opens the same activity that checkCrossPromo shows on a new version.
						case "Animated frames":
							Intent intent = new Intent(Painter.this, CrossPropmotion.class);
							startActivity(intent);
							dialog.dismiss();
							break;
						case "clear all":
							drawingView.clearAll();
							dialog.dismiss();
							break;
						}
					}
				});
				builder.create().show();
			}
		});
		buttonBacground.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isMenuLocked) return;
				AlertDialog.Builder builder = new AlertDialog.Builder(Painter.this);
				final BrushAdapter adapter = new BrushAdapter(Painter.this, backgrounds);
				builder.setTitle(getString(R.string.dialog_select_background));
				builder.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						// The dialog is dismissed before the choice is handled, so the
						// permission-request paths that return early also leave it closed.
						String val = backgrounds[which].getVal();
						Log.d("drawanimated", "chosen " + val);
						dialog.dismiss();
						String fl = null;
						switch (val) {
							case "photo":
								// The camera path needs both storage write and camera permission.
								// Code 124 is handled by checking both results in the order
								// requested.
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
									int hasWritePermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
									int hasCameraPermission = checkSelfPermission(Manifest.permission.CAMERA);
									if (hasWritePermission != PackageManager.PERMISSION_GRANTED ||
											hasCameraPermission != PackageManager.PERMISSION_GRANTED) {
										requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
												REQUEST_CODE_ASK_PERMISSIONS_CAMERA);
										return;
									}
								}
								getPictureFromCamera();
								break;
							case "color":
								// With no background colour set, the picker's old-colour circle
								// shows the default 0xFFC169FB.
								int old = (drawingView.getSelectedBackgroundColor() != null) ? drawingView.getSelectedBackgroundColor() : 0xFFC169FB;
								pickColor(old, new ColorPicker.OnColorChangedListener() {
									@Override
									public void onColorChanged(int color) {
										drawingView.setSelectedBackgroundColor(color,true);
										// Picking a colour clears the image background, so the
										// colour is what shows.
										drawingView.setSelectedBackground(null,false);
									}
								});

								break;
							case "gallery":
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
									int hasWritePermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
									if (hasWritePermission != PackageManager.PERMISSION_GRANTED) {
										requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
												REQUEST_CODE_ASK_PERMISSIONS);
										return;
									}
								}
								getPictureFromGallery();
								break;
							// Each template name maps to an asset file. Only these cases set fl,
							// so photo, colour, gallery and any unknown value load no template
							// below.
							case "clover": fl = "clover.jpg"; break;
							case "hearts": fl = "hearts.jpg"; break;
							case "heart": fl = "heart.jpg"; break;
							case "dollar": fl = "dollar.jpg"; break;
							case "spider": fl = "spider.jpg"; break;
							case "flower": fl = "flower.jpg"; break;
							case "web": fl = "web.jpg"; break;
							case "lips": fl = "lips.jpg"; break;
							case "skull": fl = "skull.png"; break;
							case "spidersweb": fl = "spidersweb.jpg"; break;
							case "butterfly": fl = "butterfly_template.png"; break;
						}

						if (fl != null) {
							readBackgroundTemplate(fl);
						}
					}
				});
				builder.create().show();
			}
		});
		readState();
	}

	@Override
	public void onDestroy() {
		adsManager.onDestroy(this);
		super.onDestroy();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		drawingView.getManager().clear();
	}


	@Override
	public void onPause() {
		// State is saved with the display resolution. readState later uses those numbers to size
		// restored backgrounds before the view has been measured.
		super.onPause();
		adsManager.onPause(this);
		Point res = getResolution();
		DrawState.saveState(drawingView, this, "CURRENT_VIEW",res.x,res.y);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		WallpainterApplication app = (WallpainterApplication) getApplication();
		// Each code resumes the action that asked for the permission, or shows a short toast when
		// it was denied. The camera case requires both grants, in the request order of write then
		// camera. Codes not listed here go to the superclass.
		switch (requestCode) {
			case REQUEST_CODE_ASK_PERMISSIONS:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					getPictureFromGallery();
				} else {
					Toast.makeText(this, "Cannot select photo without permission.", Toast.LENGTH_SHORT).show();
				}
				break;
			case REQUEST_CODE_ASK_PERMISSIONS_CAMERA:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
					getPictureFromCamera();
				} else {
					Toast.makeText(this, "Cannot take photo without permission.", Toast.LENGTH_SHORT).show();
				}
				break;
			case REQUEST_CODE_ASK_PERMISSIONS_WRITE:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					saveAsPhoto(app);
				} else {
					Toast.makeText(this, "Cannot write without permission.", Toast.LENGTH_SHORT).show();
				}
				break;
			case REQUEST_CODE_ASK_PERMISSIONS_SHARE:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					shareAPhoto(app);
				} else {
					Toast.makeText(this, "Cannot share without permission.", Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	public void onResume() {
		// The ads manager is resumed before the superclass, the reverse of onPause, where the
		// superclass runs first.
		adsManager.onResume(this);
		super.onResume();
	}

	/**
	 * Renders the view's drawing cache to external storage as wallpainter/<name>.jpg at JPEG
	 * quality 80 and registers the file with MediaStore. It returns the content Uri string from
	 * insertImage, or null when any step fails. Failures in file creation or stream opening are
	 * logged and the method carries on.
	 */
	public String saveToFile(String name) {
		String result = null;
		drawingView.setDrawingCacheEnabled(true);
		drawingView.invalidate();
		File myDir = Environment.getExternalStorageDirectory();
		File folderCreation = new File(myDir, "wallpainter/" + name + ".jpg");
		File parent = folderCreation.getParentFile();
		// mkdirs also succeeds quietly when the folder already exists, so repeated saves reuse it.
		parent.mkdirs();
		try {
			folderCreation.createNewFile();
		} catch (Exception e) {
			Log.e("drawanimated", e.toString());
		}
		OutputStream fileOutputStream = null;
		try {
			fileOutputStream = new FileOutputStream(folderCreation);
		} catch (Exception e) {
			Log.e("drawanimated", e.toString());
		}

		// A null drawing cache only shows a toast. An opened stream is still flushed, closed and
		// passed on to insertImage below.
		if (drawingView.getDrawingCache() == null) {
			Log.e("drawanimated", "tis null");
			Toast.makeText(this, getString(R.string.failed_saved_photo), Toast.LENGTH_LONG).show();
		} else {
			drawingView.getDrawingCache().compress(Bitmap.CompressFormat.JPEG, 80, fileOutputStream);
		}

		if (fileOutputStream != null) {
			try {
				fileOutputStream.flush();
				fileOutputStream.close();
				// insertImage copies the file into the media store with name as its title and
				// returns its content Uri as a string, which the toast shows and shareAPhoto
				// passes on.
				result = MediaStore.Images.Media.insertImage(getContentResolver(),folderCreation.getAbsolutePath(),name, getString(R.string.gallery_description));
				Toast.makeText(this, getString(R.string.saved_photo) + " "+result, Toast.LENGTH_LONG).show();
			} catch (Exception e) {
				Log.e("drawanimated", e.toString());
				Toast.makeText(this, getString(R.string.failed_saved_photo), Toast.LENGTH_LONG).show();
			}
		}
		return result;
	}

}
