/*
 * Runs the app's single drawing-grid screen. It loads an image from a gallery pick, a share
 * intent, project-list extras or saved instance state, and shows it in a zoomable TouchImageView
 * with a PageGrid overlay. Toolbar and dialog handlers change grid, brightness, contrast,
 * black-and-white and crop settings, then save the result as a picture or a project. The grid,
 * view, current bitmap, image uri and requestCode live in the companion object, so they outlive
 * one activity instance and can be reached from outside the class. requestCode must be set before
 * saveImageWithPermission or saveCurrent runs, because it picks the save branch and the toasts
 * that saveImage shows.
 */
package com.fendalix.testdraw

import ads.AdHelper
import ads.NativeAdCallback
import android.Manifest
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.graphics.toColorInt
import androidx.core.net.toUri
import androidx.lifecycle.ViewModelProvider
import com.facebook.ads.AdSettings
import com.facebook.ads.AudienceNetworkAds
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAdLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationBarView
import com.google.android.material.snackbar.Snackbar
import com.theartofdev.edmodo.cropper.CropImage
import app.image.ImageUtils
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import app.pageui.CropConfirmListener
import app.pageui.DialogActionListener
import app.pageui.InputClickListener
import app.pageui.InstagramLinkSpan
import app.pageui.PageGrid
import app.pageui.PageSizeListener
import app.pageui.PositiveClickWrapper
import app.pageui.ZoomLockTask
import permission.PermissionHelper
import app.project.InsertProjectCallable
import app.project.InsertResultCallback as InsertProjectObserver
import app.project.Project
import app.project.ProjectViewModel
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import app.ref.MutableInt
import app.ref.MutableRef

class MainActivity : AppCompatActivity() {
    @JvmField
    val tag = "Facebook Ads TAG"

    /**
     * Guards the seekbar listeners. The first progress change of a drag resets the shown bitmap
     * and sets this flag, so later ticks in the same drag only update the preview filter.
     * onStopTrackingTouch clears it again.
     */
    var syncing = false

    /**
     * Set in onCreate and only read by sendEmail, which puts it in the mail body with sdkVersion.
     */
    lateinit var appVersion: String
    var sdkVersion = 0

    /**
     * Used for copyImage after a crop and in onSaveInstanceState. Both copy the current image to a
     * new uri.
     */
    lateinit var utils: ImageUtils

    /**
     * Backing store for findViewCached, keyed by view id. Only non-null lookups are stored, so a
     * missing id is searched for again on every call.
     */
    var viewCache: MutableMap<Int, View?> = mutableMapOf()
    /**
     * True once showGridControls has run with a bitmap loaded. The home, enhancement and grid
     * navigation items only act while it is true. gridChecked and fullScreen clear it.
     */
    var gridMode = false
    /**
     * Replaced by the project's uri when the activity is started with the "Position" extra, then
     * copied into imageUri.
     */
    var defaultUri: Uri? = "uri".toUri()

    /**
     * Project name read from the launch extras or the restored state. saveProject and
     * updateProject use it with !!, so it must be set before either runs.
     */
    @JvmField
    var projectName: String? = null
    /**
     * True after a project is opened or saved. The update path in saveCurrent (requestCode 103)
     * refuses to run while it is false. A new gallery pick resets it.
     */
    var projectOpen = false
    /**
     * Marks edits not yet written: black-and-white toggles and a crop whose copy failed. When it
     * is set, saveCurrent rewrites the grid-less image before updating the project.
     */
    @JvmField
    var unsaved = false
    /**
     * Toggled only by fullScreen(), which decides from it whether to hide or show the bottom
     * navigation.
     */
    var fullScreen = false

    lateinit var viewModel: ProjectViewModel

    /**
     * lastToast and lastBackPress drive the press-back-twice exit in onBackPressed.
     */
    var lastToast: Toast? = null
    var lastBackPress: Long = 0

    /**
     * Static state shared across instances and with other classes. grid and imageView must be
     * assigned in onCreate before any handler reads them.
     */
    companion object {
        /**
         * Overlay state (counts, colours, locks, modes) for the current image. It is built around
         * imageView in onCreate.
         */
        @JvmStatic
        lateinit var grid :PageGrid
        /**
         * Uri of the current image. Picking, sharing, a grid-less save, the crop copy and
         * onSaveInstanceState all repoint it. On older APIs it can be a bare file path without a
         * scheme.
         */
        @JvmField
        var imageUri: Uri? = null
        /**
         * Written into both Project records and the saved instance state as the zoom level.
         */
        var zoomLevel = 1f
        /**
         * The zoomable view that shows the image. Its bitmapGridLess, bitmapGrid and bitmapPizza
         * give the three renderings that saveImage chooses from.
         */
        @JvmStatic
        lateinit var imageView: TouchImageView
        /**
         * Shows zoom as a whole percentage, for example a zoom of 1.25f displays "125%".
         */
        lateinit var tVZoomIndicator: TextView
        /**
         * Grid-less colour bitmap of the current image, or null when none is loaded. Most actions
         * check it and show the add-image toast when it is null. Grayscale views are derived from
         * it without changing it.
         */
        var bitmap: Bitmap? = null

        /**
         * Project index from the launch extras. updateProject passes it as the last Project
         * argument, where saveProject passes 0.
         */
        @JvmField
        var position = 0
        /**
         * Set to this activity in onCreate.
         */
        lateinit var MainActivityContext: Context
        @JvmField
        var nextScreen = 1001 // 1001 main activity, 1002 project list
        /**
         * Lives in the companion object and is set false after the first load, so onCreate loads
         * the native ad only once per process, even across recreations.
         */
        var shouldLoadAds = true
        /**
         * Selects what a save does. 101 writes the image with its grid, 102 asks for a new project
         * name, 103 updates the open project, and 105 is set after a crop. The start value 99
         * matches none of these, so saveCurrent does nothing with it.
         */
        @JvmField
        var requestCode = 99
        /**
         * Created in onCreate. It owns the rewarded, native and banner ads that the handlers show
         * and destroy.
         */
        @JvmStatic
        lateinit var adHelper: AdHelper
        /**
         * Set by showAd before the rewarded video is shown.
         */
        @JvmField
        var adShown = false
        /**
         * Lets brightnessSettings and contrastSetting show the rewarded video at most once per
         * process, whichever of the two is opened first.
         */
        var settingsAdShown = false
    }

    /**
     * Sets up the view, grid, view model and ads. It then loads an image from project-list extras
     * or from a share intent, and wires the brightness and contrast bars.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before any findViewById or findViewCached call below.
        setContentView(R.layout.activity_main)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        // Stored statically before anything else can read it.
        MainActivityContext = this
        utils = ImageUtils(1)
        adHelper = AdHelper(this)

        // Looked up before the project branch, which writes the restored zoom into it.
        tVZoomIndicator = findViewById(R.id.zoomIndicator)

        Log.i("MainActivityL", "function call onCreate")

        // when app start hide all grid controls option
        hideGridControls()
        // Both hide helpers go through findViewCached, so the view cache starts filling here.
        hideGridDoneControls()

        imageView = findViewById(R.id.imgView)// Find imageView by its id in xml


        // PageGrid is built around imageView, so the view lookup above must come first.
        grid = PageGrid(imageView)
        // Initializing the audience network SDK
        AudienceNetworkAds.initialize(this)
        // appVersion and sdkVersion only feed sendEmail, although saveImageWithPermission also
        // branches on sdkVersion.
        appVersion = "5.4.3"
        sdkVersion = Build.VERSION.SDK_INT
        // Gets the model from the activity's viewModelStore, so the same ProjectViewModel survives
        // configuration changes.
        val factory: ViewModelProvider.AndroidViewModelFactory = ViewModelProvider.AndroidViewModelFactory.getInstance(application)
        viewModel = ViewModelProvider(viewModelStore, factory)
                .get(ProjectViewModel::class.java)

        //  Get position from project manager activity
        val positionData = intent.getSerializableExtra("Position") as ArrayList<*>?

        // if intent position data is not null then set the project or image
        if (positionData != null) {
            // Extras layout: 0 position Int, 1 name String, 2 Uri, 3 grid count Int, 4 gridOn, 5
            // zoom Float, 6 zoom lock, 7 grid-type Float. A wrong type at any index throws
            // ClassCastException here.
            position = positionData[0] as Int
            projectName = positionData[1] as String
            defaultUri = positionData[2] as Uri
            val gridCount: Int = positionData[3] as Int
            grid.gridOn = positionData[4] as Boolean
            // Mirrors saveProject, which stores 101F for a pizza grid and 100F otherwise. Any
            // other value opens as a square grid.
            grid.pizzaGrid = positionData[7] as Float == 101f
            val projectZoom = positionData[5] as Float
            // The stored zoom is applied to the view and shown as a percentage, for example 0.8f
            // shows "80%".
            imageView.setZoom(projectZoom)
            tVZoomIndicator.text = "${(projectZoom*100).toInt()}%"
            Log.i("MainActivityL", "setProject value")
            // Opened projects start in colour. Black-and-white is only restored from instance
            // state.
            grid.blackAndWhite = false
            imageUri = defaultUri // Set imageUri by new uri
            imageView.setImageURI(imageUri) // Set Image on image view or touch view
            // Read after setImageURI. A null result means the stored uri could not be shown, which
            // leads to the "Image not found" branch.
            val imageBitmap: Bitmap? = imageView.bitmapGridLess
            if (imageBitmap != null) {
                bitmap = Bitmap.createBitmap(
                    imageBitmap.width,
                    imageBitmap.height,
                    imageBitmap.config
                )
                bitmap = imageBitmap
                // A pizza grid also counts as on here, so btnGridOn runs and restores
                // pizzaGridColor from selectedColor.
                if (grid.gridOn || grid.pizzaGrid) {
                    btnGridOn(imageView)
                } else {
                    btnGridOff(imageView)
                }
                (findViewCached(R.id.griding) as TextView).text = "Grid $gridCount"

                // Applies the project's grid count after the grid buttons and label have been set.
                grid.applyGrid(imageView, gridCount)
                imageView.visibility = View.VISIBLE
                imageView.invalidate()
                // A freshly opened project counts as saved, so a later update needs no image
                // rewrite unless something marks it unsaved.
                projectOpen = true
                unsaved = false
                // The zoom lock from index 6 is posted 100 ms later on the main looper, so it runs
                // after this onCreate pass has finished.
                Handler(Looper.getMainLooper()).postDelayed(
                    {
                        if (positionData[6] as Boolean) {
                            (findViewCached(R.id.btnZoomable) as ImageView).visibility = View.GONE
                            (findViewCached(R.id.btnUnZoomable) as ImageView).visibility = View.VISIBLE

                            grid.zoomLocked = true
                        }
                    },
                    100
                )
                // Also calls showGridControls, so bitmap must already be set, as it is just above.
                hideInitialViews()

            } else {
                Log.i("MainActivityL", "imageBitmap not available")
                // Clearing bitmap makes every later handler treat the screen as empty.
                bitmap = null
                Toast.makeText(this, "Image not found", Toast.LENGTH_SHORT).show()
                imageView.setImageResource(R.drawable.background)
            }

            // hide the native ad container while a project is open
            (findViewCached(R.id.native_ad_container) as NativeAdLayout).visibility = View.GONE
        }


        (findViewCached(R.id.bottomNav) as BottomNavigationView).setOnItemSelectedListener(onNavItemSelected)

        // Handle shared image
        val intent: Intent = intent
        val action: String? = intent.action
        val type: String? = intent.type

        if (Intent.ACTION_SEND == action) {
            if (type != null) {
                if (type.startsWith("image/")) {
                    // This local shadows the companion imageUri, so the companion field is set
                    // explicitly below.
                    val imageUri = getIntent().getParcelableExtra<Uri?>(Intent.EXTRA_STREAM)
                    // Update UI to display the shared image
                    if (imageUri != null) {
                        imageView.setImageURI(imageUri)
                        val imageBitmap: Bitmap? = imageView.bitmapGridLess
                        if (imageBitmap != null) {
                            // A shared image is not tied to a project, and projectOpen is left
                            // unchanged.
                            MainActivity.imageUri = imageUri
                            bitmap = imageBitmap
                            imageView.visibility = View.VISIBLE
                            hideInitialViews()
                        }
                    }
                }
            }
        } else if (Intent.ACTION_MAIN == action) {
            // A normal launcher start shares nothing, and the screen stays on its initial views.
            Log.e("MainActivityL", "onSharedIntent: nothing shared")
        }

        // image enhancer variables

        val brightnessBar = findViewById<SeekBar>(R.id.seekBarBrightness) // brightness
        // Brightness spans -150..150 and contrast -100..100 on API 26+. Below that SeekBar has no
        // min setter, so the range starts at 0.
        val contrastBar = findViewById<SeekBar>(R.id.seekBarContrast)   // contrast

        brightnessBar.max = 150 // brightness range
        contrastBar.max = 100  // contrast range
        if (sdkVersion >= Build.VERSION_CODES.O) {
            brightnessBar.min = -150
            contrastBar.min = -100
        }
        // Captured by both listeners. originalImage holds a grayscale copy made at the start of
        // each drag. imageEnhanced is the source that the settled values are baked into when the
        // drag stops.
        var imageEnhanced: Bitmap? = bitmap
        var originalImage: Bitmap? = bitmap
        // Tints both bars light grey.
        brightnessBar.progressDrawable.setColorFilter(Color.LTGRAY, PorterDuff.Mode.SRC_IN);
        brightnessBar.thumb.setColorFilter(Color.LTGRAY, PorterDuff.Mode.SRC_IN);
        contrastBar.progressDrawable.setColorFilter(Color.LTGRAY, PorterDuff.Mode.SRC_IN);
        contrastBar.thumb.setColorFilter(Color.LTGRAY, PorterDuff.Mode.SRC_IN);
        // Listener for brightness seekbar
        brightnessBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // Brightness is passed as the raw progress, for example progress 40 gives
            // setContrastBrightness(grid.contrast, 40f), and it is kept in grid.brightness for the
            // bake at stop.
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {

                (findViewCached(R.id.sBBrightnessHint) as TextView).text = "Brightness $progress"
                // Only on the first tick of a drag with an image loaded, the view is reset to the
                // colour bitmap or its grayscale copy, so the preview filter is not stacked on an
                // earlier result.
                if (!syncing) {
                    if (bitmap != null) {
                        imageEnhanced = bitmap!!
                        imageView.setImageBitmap(
                            if (grid.blackAndWhite) originalImage!!
                            else imageEnhanced!!
                        )
                        syncing = true
                    }
                }
                imageView.setContrastBrightness(grid.contrast, progress.toFloat())
                grid.brightness = progress.toFloat()
            }

            // Grayscale is rebuilt from the colour bitmap on each drag start. bitmap must be
            // non-null, and the bars only appear through the enhancement item, which checks it.
            override fun onStartTrackingTouch(seekBar: SeekBar) {
                originalImage = imageView.toGrayscale(bitmap!!)
            }

            // Bakes the final values into the colour or grayscale source and clears the preview
            // colour filter, so they are not applied twice. It then re-arms syncing for the next
            // drag.
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                imageEnhanced = bitmap
                if (grid.blackAndWhite) imageEnhanced = originalImage
                imageEnhanced?.let { imageView.applyContrastBrightness(it, grid.contrast, grid.brightness) }
                imageView.colorFilter = null
                syncing = false
            }
        })

        // Same reset-preview-bake cycle as the brightness bar, with progress first mapped to a
        // contrast factor.
        contrastBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (!syncing) {
                    if (bitmap != null) {
                        imageEnhanced = bitmap!!
                        imageView.setImageBitmap(
                            if (grid.blackAndWhite) originalImage!!
                            else imageEnhanced!!
                        )
                        syncing = true
                    }
                }
                // Worked values: progress -50 gives 1 + (-50/100) = 0.5, progress 30 gives 1 +
                // 30/10 = 4, progress 100 gives 11, and progress 0 keeps the neutral 1f.
                var contrast = progress.toFloat()
                contrast = if (contrast != 0f) {        // below 1F lowers contrast, above 1F raises it
                    if (contrast < 0) {
                        1 + contrast / 100    // -100..0 maps to 0..1
                    } else if (contrast > 0) {
                        1 + contrast / 10    // 0..100 maps to 1..11
                    } else {
                        0f       // something is wrong
                    }
                } else {
                    1f                       // Default contrast of Image
                }

                // The current brightness from grid is kept, so both adjustments are previewed
                // together.
                imageView.setContrastBrightness(contrast, grid.brightness)
                grid.contrast = contrast
                (findViewCached(R.id.sBContrastHint) as TextView).text = "Contrast $progress"
            }

            // Same grayscale snapshot as the brightness bar, taken for this drag.
            override fun onStartTrackingTouch(seekBar: SeekBar) {
                originalImage = imageView.toGrayscale(bitmap!!)
            }

            // Bakes grid.contrast and grid.brightness into the chosen source, then clears the
            // preview filter and syncing.
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                imageEnhanced = bitmap
                if (grid.blackAndWhite) imageEnhanced = originalImage
                imageEnhanced?.let { imageView.applyContrastBrightness(it, grid.contrast, grid.brightness) }
                imageView.colorFilter = null
                syncing = false
            }
        })

        Log.i(tag, "About to Load native ads from on Create")

        // Builds a NativeAd with the helper's placement id and stores it in AdHelper's static
        // nativeAd. It loads the ad with a NativeAdCallback tied to the container, then turns the
        // flag off so recreations skip this.
        if (shouldLoadAds){
            Log.i(tag, "Loading native ads from on Create")
            val helper = adHelper
            val nativeAdLayout = findViewCached(R.id.native_ad_container) as NativeAdLayout
            AdHelper.nativeAd = NativeAd(this, helper.nativePlacementId)
            val listener = NativeAdCallback(helper, nativeAdLayout, this)
            Log.i(helper.tag, "Loading Native ad")
            AdHelper.nativeAd!!.loadAd(
                AdHelper.nativeAd!!.buildLoadAdConfig().withAdListener(listener).build()
            )
            shouldLoadAds = false
        }

        // Builds the promotional line, in which only the account handle is tappable.
        val hintToTagUs = findViewById<TextView>(R.id.hintToTagUs)

        val textColor: Int? = "#FFD37DDD".toColorInt()

        val fullText =
            "Share your masterpiece with us! Tag @sample_art_place in your artwork for a chance to be featured!"

        // Create a SpannableString from the full text.
        val spannableString = SpannableString(fullText)
        // The span offsets 35..53 (end exclusive) cover the space before the @ and the
        // 17-character handle. Editing fullText means recomputing them.
        val color = textColor ?: hintToTagUs.currentTextColor

        // Create the custom span.
        val socialLinkSpan = InstagramLinkSpan(this, false, color)

        // Apply the span to the account name part of the text.
        spannableString.setSpan(socialLinkSpan, 35, 53, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        // Set the SpannableString to your TextView.
        hintToTagUs.text = spannableString
        // LinkMovementMethod is what routes taps to the clickable span. The transparent highlight
        // stops the tapped text from being tinted.
        hintToTagUs.movementMethod = LinkMovementMethod.getInstance()
        hintToTagUs.highlightColor = Color.TRANSPARENT

        // The rewarded video is requested up front. showAd, brightnessSettings, contrastSetting
        // and saveImage later call showRewardedVideo.
        adHelper.loadRewardedVideo(this)
        AdSettings.addTestDevice("YOUR_TEST_DEVICE_ID");
    }

    /**
     * Every handled item returns true, so it is shown as selected even when it only shows the
     * add-image toast. Unknown ids return false.
     */
    private val onNavItemSelected =
        NavigationBarView.OnItemSelectedListener { item: MenuItem ->
            when (item.itemId) {
                R.id.home -> {
                    // home, enhancement and grid all need grid mode and a loaded bitmap. Otherwise
                    // they only toast.
                    if (gridMode && bitmap != null) {
                        (findViewCached(R.id.bottomNav) as BottomNavigationView).visibility = View.VISIBLE
                        // fullScreen toggles, so a second home tap while the navigation is still
                        // shown is handled by fullScreen's own state.
                        fullScreen(imageView)
                    } else {
                        Toast.makeText(this@MainActivity, "Add an image", Toast.LENGTH_SHORT)
                            .show()
                    }
                    true
                }

                R.id.enhancement -> {
                    if (gridMode && bitmap != null) {
                        (findViewCached(R.id.bottomNav) as BottomNavigationView).visibility = View.VISIBLE
                        // Opens the panel on the brightness bar, which can show the rewarded video
                        // once, then reveals the enhancement buttons.
                        brightnessSettings(imageView)
                        showEnhancementControls()
                    } else {
                        Toast.makeText(this@MainActivity, "Add an image", Toast.LENGTH_SHORT)
                            .show()
                    }
                    true
                }

                R.id.grid -> {
                    if (gridMode && bitmap != null) {
                        (findViewCached(R.id.bottomNav) as BottomNavigationView).visibility = View.VISIBLE
                        gridSettings(imageView)
                    } else {
                        Toast.makeText(this@MainActivity, "Add an image", Toast.LENGTH_SHORT)
                            .show()
                    }
                    true
                }

                R.id.save -> {
                    if (bitmap != null) {
                        // The navigation save always means updating the open project (103).
                        // saveImageWithPermission asks for storage permission first where needed.
                        requestCode = 103
                        saveImageWithPermission()
                    } else {
                        Toast.makeText(this@MainActivity, R.string.Please_add_image_first, Toast.LENGTH_LONG)
                            .show()
                    }
                    (findViewCached(R.id.bottomNav) as BottomNavigationView).visibility = View.VISIBLE
                    true
                }

                // Swaps the native ad for the social link and hint. It destroys the ad instead of
                // only hiding it.
                R.id.more -> {
                    (findViewCached(R.id.native_ad_container) as NativeAdLayout).visibility = View.GONE
                    (findViewCached(R.id.btnInsta) as ImageView).visibility = View.VISIBLE
                    (findViewCached(R.id.hintToTagUs) as TextView).visibility = View.VISIBLE

                    adHelper.destroyNativeAd()
                    (findViewCached(R.id.bottomNav) as BottomNavigationView).visibility = View.VISIBLE
                    true
                }

                else -> false
            }
        }

    /**
     * Each colour handler sets the square, pizza and selected colours to the same value.
     * selectedColor is what btnGridOn and showPizzaGrid later restore after a hide or a mode
     * switch.
     */
    fun ColorBlack(view: View) {
        grid.gridColor  = "#000000".toColorInt()
        grid.pizzaGridColor = "#000000".toColorInt()
        grid.selectedColor = "#000000".toColorInt()
        imageView.invalidate()
    }

    fun ColorBlue(view: View) {
        grid.gridColor  = "#0000FF".toColorInt()
        grid.pizzaGridColor = "#0000FF".toColorInt()
        grid.selectedColor = "#0000FF".toColorInt()
        imageView.invalidate()
    }

    fun ColorGray(view: View) {
        grid.gridColor  = "#888888".toColorInt()
        grid.pizzaGridColor = "#888888".toColorInt()
        grid.selectedColor = "#888888".toColorInt()
        imageView.invalidate()
    }

    fun ColorGreen(view: View) {
        grid.gridColor  = "#00FF00".toColorInt()
        grid.pizzaGridColor = "#00FF00".toColorInt()
        grid.selectedColor = "#00FF00".toColorInt()
        imageView.invalidate()
    }

    fun ColorPurple(view: View) {
        grid.gridColor  = "#FF00FF".toColorInt()
        grid.pizzaGridColor = "#FF00FF".toColorInt()
        grid.selectedColor = "#FF00FF".toColorInt()
        imageView.invalidate()
    }

    fun ColorRed(view: View) {
        grid.gridColor  = "#FF0000".toColorInt()
        grid.pizzaGridColor = "#FF0000".toColorInt()
        grid.selectedColor = "#FF0000".toColorInt()
        imageView.invalidate()
    }

    fun ColorWhite(view: View) {
        grid.gridColor  = "#FFFFFF".toColorInt()
        grid.pizzaGridColor = "#FFFFFF".toColorInt()
        grid.selectedColor = "#FFFFFF".toColorInt()
        imageView.invalidate()
    }

    fun ColorYellow(view: View) {
        grid.gridColor  = "#FFFF00".toColorInt()
        grid.pizzaGridColor = "#FFFF00".toColorInt()
        grid.selectedColor = "#FFFF00".toColorInt()
        imageView.invalidate()
    }

    /**
     * withGrid false saves the image without the grid and points imageUri at the saved file. withGrid
     * true saves the version with the square or pizza grid drawn in and leaves imageUri alone.
     */
    fun saveImage(imageView: TouchImageView, withGrid: Boolean): Boolean {
        // The file name is "ImageGrid" plus the current millis. A random number up to 1000000 is
        // used if that call throws or gives an empty string.
        var currentTime: String?
        try {
            currentTime = System.currentTimeMillis().toString()
        } catch (e: Exception) {
            currentTime = (0..1000000).random().toString()
        }


        val imageName = "ImageGrid" + (if (currentTime == null || currentTime == "") (0..1000000).random().toString() else currentTime)

        // This local shadows the companion bitmap. It picks the grid-less, pizza or square
        // rendering from withGrid and grid.pizzaGrid.
        var bitmap: Bitmap?
        if (!withGrid) {
            bitmap = imageView.bitmapGridLess
        } else if (grid.pizzaGrid) {
            bitmap = MainActivity.imageView.bitmapPizza
        } else {
            bitmap = MainActivity.imageView.bitmapGrid
        }
        if (bitmap != null) {
            var fos: OutputStream? = null
            // API 29+ inserts a JPEG row under Pictures through MediaStore and writes through the
            // returned uri. No storage permission is requested for this path.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val resolver: ContentResolver = this.contentResolver
                val contentValues = ContentValues()
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, imageName)
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
                contentValues.put(
                    MediaStore.MediaColumns.RELATIVE_PATH,
                    Environment.DIRECTORY_PICTURES
                )
                val imageUri =
                    resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
                // Only grid-less saves repoint imageUri, so projects refer to the clean image and
                // not the one with lines drawn in.
                if (!withGrid) {
                    MainActivity.imageUri = imageUri
                }
                fos = resolver.openOutputStream(imageUri!!)
            } else {
                // API 28 and below writes straight into the public Pictures folder, which needs
                // the WRITE_EXTERNAL_STORAGE check in saveImageWithPermission. The stored uri is a
                // bare path that showImageSizeDialog later converts with Uri.fromFile.
                val imagesDir =
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                        .toString()
                val image = File(imagesDir, "$imageName.jpg")
                if (!withGrid) {
                    val newUri = "$imagesDir/$imageName.jpg".toUri()
                    MainActivity.imageUri = newUri
                }
                // If opening the file fails, the method toasts and returns false before anything
                // is written.
                try {
                    fos = FileOutputStream(image)
                } catch (nf: IOException) {
                    Toast.makeText(
                        this,
                        "Image not able to save",
                        Toast.LENGTH_SHORT
                    ).show()
                    return false
                } catch (err: RuntimeException) {
                    Toast.makeText(
                        this,
                        "Image not able to save",
                        Toast.LENGTH_SHORT
                    ).show()
                    return false
                }
            }

            // JPEG at quality 100. The finally block closes the stream whether compress succeeds
            // or throws.
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)
            } catch (e: Exception) {
                Toast.makeText(this, "Unexpected error occur", Toast.LENGTH_SHORT).show()
                return false
            }finally {
                fos?.close()
            }

            // Success toasts depend on the caller's requestCode: 102 for a new project, 103 for an
            // update. Other codes stay silent here.
            when (requestCode) {
                102 -> Toast.makeText(applicationContext, R.string.alert_project_saved, Toast.LENGTH_SHORT).show()
                103 -> Toast.makeText(applicationContext, R.string.alert_changes_saved, Toast.LENGTH_SHORT).show()
            }

            // Only requestCode 101 reaches a message here. With no rewarded ad loaded it shows the
            // plain saved toast. With one loaded it shows the high-quality notice and then the ad.
            // 105 after a crop skips both.
            if (!AdHelper.rewardedVideoAd!!.isAdLoaded && requestCode == 101) {
                Toast.makeText(applicationContext, R.string.alert_image_saved, Toast.LENGTH_LONG).show()
            } else if (AdHelper.rewardedVideoAd != null && requestCode != 105) {
                if (requestCode == 101){
                    Toast.makeText(applicationContext, "Image saving in high quality", Toast.LENGTH_LONG).show()
                    adHelper.showRewardedVideo()
                }
            }
            // true means the bitmap was compressed to the stream. Callers use it to decide whether
            // to update the project.
            return true
        } else {
            Toast.makeText(this, "Unexpected error occur", Toast.LENGTH_SHORT).show()
            return false
        }
    }

    fun saveProject() {
        // Fields in order: name, uri, grid count, gridOn, zoom, zoom lock, grid type 101F/100F
        // (read back at extras index 7 in onCreate), 1F, and 0 as the position. name and uri must
        // be non-null.
        val project =
            Project(
                projectName!!,
                imageUri!!,
                grid.gridCount.toInt(),
                grid.gridOn,
                zoomLevel,
                grid.zoomLocked,
                if (grid.pizzaGrid) 101F else 100F,
                1F,
                0
            )
        // insert the project in the background and observe the result on the main thread
        viewModel.disposables.add(
            Single.fromCallable(InsertProjectCallable(viewModel.repository, project))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(InsertProjectObserver(viewModel))
        )
        // These lines run straight away, before the background insert finishes. The toast and the
        // jump to ProjectList do not wait for the database.
        projectOpen = true
        Toast.makeText(this, "Project $projectName saved", Toast.LENGTH_SHORT).show()
        unsaved = false
        nextScreen = 1002
        startActivity(Intent(this, ProjectList::class.java))
    }

    /**
     * Routes a save by requestCode. With no bitmap every code only shows the add-image toast.
     * Codes other than 101, 102 and 103 do nothing.
     */
    fun saveCurrent() {
        if (bitmap == null) {
            Toast.makeText(this, R.string.Please_add_image_first, Toast.LENGTH_LONG).show()
        } else if (requestCode == 102) {
            // 102 asks for a name. InputClickListener with code 1 handles OK.
            val projectNameDialog = LayoutInflater.from(this).inflate(R.layout.dialog_project_name, null)
            val projectNameEditText: EditText = projectNameDialog.findViewById(R.id.projectNameEditText)
            showInputDialog("Enter Project Name", projectNameDialog, InputClickListener(projectNameEditText, this, 1))
        } else if (requestCode == 103) {
            // 103 needs an open project. If unsaved is true, the grid-less image is rewritten
            // first, which moves imageUri, and the update is skipped when that write fails. With
            // unsaved false it goes straight to updateProject.
            if (projectOpen) {
                if (!unsaved || saveImage(imageView, false))
                    updateProject()
                else
                    Toast.makeText(this, "Changes not saved", Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(this, "Save project before updating", Toast.LENGTH_SHORT)
                        .show()
            }
        } else {
            try {
                // 101 saves the image with its grid drawn in. A false return or any exception from
                // saveImage ends in the same error toast.
                if (requestCode == 101){
                    if (!saveImage(imageView, true)) {
                        Toast.makeText(this, "Unexpected error occur", Toast.LENGTH_SHORT).show()
                    }
                }

            } catch (e: Exception) {
                Log.i("Exception 1391:", e.toString())
                Toast.makeText(this, "Unexpected error occur", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Uses the androidx AlertDialog, unlike the other dialogs here. Cancel has no listener and
     * just dismisses. OK goes through PositiveClickWrapper around the given listener.
     */
    fun showInputDialog(title: String, dialogView: View, listener: View.OnClickListener) {
        val builder: androidx.appcompat.app.AlertDialog.Builder = androidx.appcompat.app.AlertDialog.Builder(this)
        builder
                .setTitle(title)
                .setView(dialogView)
                .setNegativeButton("Cancel", null)
                .setPositiveButton("OK", PositiveClickWrapper(listener, 0))
                .create()
                .show()
    }

    /**
     * The flag is set before the grayscale view is shown. bitmap itself stays in colour, so
     * revertEnhancement can restore it and the seekbars can build either version.
     */
    fun applyEnhancement() {
        grid.blackAndWhite = true
        val enhanced = imageView.toGrayscale(bitmap!!)
        if (enhanced != null) imageView.setImageBitmap(enhanced)
        unsaved = true
    }

    /**
     * Same fields as saveProject except the last argument, which is the opened project's position
     * instead of 0. viewModel.update is called directly, and the toast and navigation follow at
     * once.
     */
    fun updateProject() {
        val project =
                Project(
                        projectName!!,
                        imageUri!!,
                        grid.gridCount.toInt(),
                        grid.gridOn,
                        zoomLevel,
                        grid.zoomLocked,
                        if (grid.pizzaGrid) 101F else 100F,
                        1F,
                        position
                )
        viewModel.update(project)

        unsaved = false
        Toast.makeText(this, "Changes saved for $projectName", Toast.LENGTH_SHORT).show()
        nextScreen = 1002
        startActivity(Intent(this, ProjectList::class.java))
    }

    /**
     * Toggles between grayscale and colour display. Turning it on needs a bitmap, while turning it
     * off uses bitmap with !!.
     */
    fun blackAndWhite(view: View) {
        if (!grid.blackAndWhite) {
            if (bitmap != null) {
                applyEnhancement()
            } else {
                Toast.makeText(this, R.string.Please_add_image_first, Toast.LENGTH_LONG).show()
            }
        } else {
            revertEnhancement()
        }
    }

    /**
     * Resets the preview to contrast 1 and brightness 0, then re-applies the current
     * black-and-white state. Setting both bars to 0 fires their listeners when the value changes,
     * and the contrast listener maps 0 back to grid.contrast = 1f.
     */
    fun ResetContrastBrightness(view: View) {
        imageView.setContrastBrightness(1f, 0f)
        grid.brightness = 0F
        imageView.invalidate()
        Log.i("Image-Reset", "Resting image with b: " + grid.brightness + ", c: " + grid.contrast)
        if (grid.blackAndWhite) {
            if (bitmap != null) {
                applyEnhancement()
            } else {
                Toast.makeText(this, R.string.Please_add_image_first, Toast.LENGTH_LONG).show()
            }
        } else {
            revertEnhancement()
        }
        //resetting seekbar position
        (findViewCached(R.id.seekBarBrightness) as SeekBar).progress = 0
        (findViewCached(R.id.seekBarContrast) as SeekBar).progress = 0
    }

    /**
     * In pizza mode only the pizza colour is restored. Otherwise the square colour comes back from
     * selectedColor and gridOn is set. Hiding works by colour 0, so restoring from selectedColor
     * is what makes the lines show again.
     */
    fun btnGridOn(view: View) {
        if (bitmap == null) {
            Toast.makeText(this, R.string.Please_add_image_first, Toast.LENGTH_LONG).show()
        } else {
            if (grid.pizzaGrid) grid.pizzaGridColor = grid.selectedColor else {
                grid.gridColor    = grid.selectedColor
                grid.gridOn    = true
            }
            imageView.invalidate()

            (findViewCached(R.id.btnGridOn) as ImageView).visibility = View.GONE
            (findViewCached(R.id.btnGridOff) as ImageView).visibility = View.VISIBLE

            Toast.makeText(this, "Grid Show", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Colour 0 is fully transparent ARGB, so both grid styles disappear while their other settings
     * stay intact.
     */
    fun btnGridOff(view: View) {
        if (bitmap == null) {
            Toast.makeText(this, R.string.Please_add_image_first, Toast.LENGTH_LONG).show()
        } else {
            grid.gridColor    = 0
            grid.pizzaGridColor    = 0
            grid.gridOn    = false
            imageView.invalidate()

            (findViewCached(R.id.btnGridOn) as ImageView).visibility = View.VISIBLE
            (findViewCached(R.id.btnGridOff) as ImageView).visibility = View.GONE

            Toast.makeText(this, "Grid Hide", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Flips diagonal and swaps the buttons. After the last two lines, squareHint ends visible and
     * diagonalHint gone.
     */
    fun diagonalGrid(view: View) {
        grid.diagonal = !grid.diagonal
        imageView.invalidate()
        (findViewCached(R.id.btnDiagonal) as ImageView).visibility = View.GONE
        (findViewCached(R.id.btnSquare) as ImageView).visibility = View.VISIBLE
        (findViewCached(R.id.diagonalHint) as TextView).visibility = View.VISIBLE
        (findViewCached(R.id.squareHint) as TextView).visibility = View.GONE
        (findViewCached(R.id.diagonalHint) as TextView).visibility = View.GONE
        (findViewCached(R.id.squareHint) as TextView).visibility = View.VISIBLE
    }

    /**
     * Leaves grid mode: closes the enhancement panel, the grid controls, the settings row and the
     * colour palette, then clears gridMode. fullScreen calls it on entry.
     */
    fun gridChecked(view: View) {
        ImageEnhancerDone(imageView)
        hideGridControls()
        (findViewCached(R.id.btnNumber) as ImageView).visibility = View.GONE
        (findViewCached(R.id.btnNumberClicked) as ImageView).visibility = View.GONE
        (findViewCached(R.id.numberHint) as TextView).visibility = View.GONE
        (findViewCached(R.id.btnStroke) as ImageView).visibility = View.GONE
        (findViewCached(R.id.strokeHint) as TextView).visibility = View.GONE
        (findViewCached(R.id.btnColor) as ImageView).visibility = View.GONE
        (findViewCached(R.id.btnColorClicked) as ImageView).visibility = View.GONE
        (findViewCached(R.id.colorHint) as TextView).visibility = View.GONE
        (findViewCached(R.id.btnLabelAllCells) as ImageView).visibility = View.GONE
        (findViewCached(R.id.LabelAllCellsHint) as TextView).visibility = View.GONE
        (findViewCached(R.id.btnLabelAllCellsClicked) as ImageView).visibility = View.GONE
        hideGridDoneControls()
        (findViewCached(R.id.grpColor) as LinearLayout).visibility = View.GONE
        gridMode = false
    }

    /**
     * The pizza grid blocks count changes. Otherwise the count drops by one within 0..256, for
     * example 5 becomes 4, and the scale is recomputed from the view.
     */
    fun gridMinus(view: View) {
        if (grid.pizzaGrid)
            showPizzaGridSnackbar()
        else if (grid.gridCount.toInt() > 0) {
            // grid count stays within 0..256
            val touchView = imageView
            val count = grid.gridCount
            if (count > 0F && count <= 256F) {
                grid.gridCount = count - 1F
                grid.scale = grid.computeScale(touchView)
            }
            imageView.invalidate()
            (findViewCached(R.id.griding) as TextView).text = "Grid " + grid.gridCount.toInt()

            // Any count change clears gridReady and swaps in the dummy cell-size button, so a cell
            // size has to be set again.
            grid.gridReady = false
            (findViewCached(R.id.btnCellSize) as TextView).visibility = View.GONE
            (findViewCached(R.id.btnCellSizeDummy) as ImageView).visibility = View.VISIBLE
        }
    }

    /**
     * Raises the count by one up to a cap of 256, for example 12 becomes 13. At 256 it stays, but
     * the label and redraw still run.
     */
    fun gridPlus(view: View) {
        if (grid.pizzaGrid)
            showPizzaGridSnackbar()
        else {
            // grid count stays within 0..256
            val touchView = imageView
            val count = grid.gridCount
            if (count >= 0F && count < 256F) {
                grid.gridCount = count + 1F
                grid.scale = grid.computeScale(touchView)
            }
            imageView.invalidate()
            (findViewCached(R.id.griding) as TextView).text = "Grid " + grid.gridCount.toInt()

            grid.gridReady = false
            (findViewCached(R.id.btnCellSize) as TextView).visibility = View.GONE
            (findViewCached(R.id.btnCellSizeDummy) as ImageView).visibility = View.VISIBLE
        }
    }

    /**
     * Shows the settings row. The label-all-cells button appears in its pressed or plain form to
     * match grid.labelAllCells.
     */
    fun gridSettings(view: View) {
        hideGridControls()
        (findViewCached(R.id.btnNumber) as ImageView).visibility = View.VISIBLE
        (findViewCached(R.id.btnNumberClicked) as ImageView).visibility = View.VISIBLE
        (findViewCached(R.id.numberHint) as TextView).visibility = View.VISIBLE
        (findViewCached(R.id.btnStroke) as ImageView).visibility = View.VISIBLE
        (findViewCached(R.id.strokeHint) as TextView).visibility = View.VISIBLE
        (findViewCached(R.id.btnColor) as ImageView).visibility = View.VISIBLE
        (findViewCached(R.id.colorHint) as TextView).visibility = View.VISIBLE
        (findViewCached(R.id.btnGridDone) as ImageView).visibility = View.VISIBLE
        (findViewCached(R.id.doneHint) as TextView).visibility = View.VISIBLE
        (findViewCached(R.id.groupGridIcon) as ImageView).visibility = View.VISIBLE
        findViewCached(R.id.cutOffLine)!!.visibility = View.VISIBLE
        (findViewCached(R.id.LabelAllCellsHint) as TextView).visibility = View.VISIBLE
        (findViewCached(if (grid.labelAllCells) R.id.btnLabelAllCellsClicked else R.id.btnLabelAllCells) as ImageView).visibility = View.VISIBLE
    }

    /**
     * Enters grid mode: shows the grid count, square/diagonal, pizza grid, cell size and grid
     * settings controls that hideGridControls() hides.
     */
    fun showGridControls(view: View) {
        // Grid mode needs an image, so hideInitialViews callers must set bitmap before calling.
        if (bitmap == null) {
            Toast.makeText(this, R.string.Please_add_image_first, Toast.LENGTH_LONG).show()
            return
        }
        gridMode = true
        // The square/diagonal button and hint follow grid.diagonal, and the real cell-size button
        // only appears once grid.gridReady is true.
        for (id in intArrayOf(R.id.btnGridSetting, R.id.btnGridSettingHint, R.id.btnCellSizeHint, R.id.btnMinusGrid,
                R.id.griding, R.id.btnAddGrid, R.id.squareBG, R.id.pizzaGridHint, R.id.btnPizzaGrid, R.id.pizzaCrossBG,
                R.id.pizzaPlusBG, if (grid.diagonal) R.id.btnDiagonal else R.id.btnSquare,
                if (grid.diagonal) R.id.diagonalHint else R.id.squareHint,
                if (grid.gridReady) R.id.btnCellSize else R.id.btnCellSizeDummy))
            findViewCached(id)!!.visibility = View.VISIBLE
        // The pressed pizza button is shown only while the pizza grid is on. The label text comes
        // from the grid.
        if (grid.pizzaGrid) findViewCached(R.id.btnPizzaGridClicked)!!.visibility = View.VISIBLE
        grid.showGridLabel(findViewCached(R.id.griding) as TextView)
    }

    /**
     * Shows the enhancement buttons that ImageEnhancerDone() hides.
     */
    fun showEnhancementControls() {
        // Reverses the button part of ImageEnhancerDone. Both seekbars stay hidden until
        // brightnessSettings or contrastSetting picks one.
        for (id in intArrayOf(R.id.btnGridBrightness, R.id.btnBrightnessHint, R.id.btnContrast, R.id.btnContrastHint,
                R.id.btnReset, R.id.btnResetHint, R.id.btnBW, R.id.btnBWHint, R.id.btnImageEnhancerDone,
                R.id.doneImageEnhancerHint))
            findViewCached(id)!!.visibility = View.VISIBLE
    }

    /**
     * labelAllCells and labelAllCellsClicked set the flag directly, unlike the number buttons, and
     * swap between the plain and pressed icons.
     */
    fun labelAllCells(view: View) {
        grid.labelAllCells = true
        (findViewCached(R.id.btnLabelAllCells) as ImageView).visibility = View.GONE
        (findViewCached(R.id.btnLabelAllCellsClicked) as ImageView).visibility = View.VISIBLE
    }

    fun labelAllCellsClicked(view: View) {
        grid.labelAllCells = false
        (findViewCached(R.id.btnLabelAllCells) as ImageView).visibility = View.VISIBLE
        (findViewCached(R.id.btnLabelAllCellsClicked) as ImageView).visibility = View.GONE
    }

    /**
     * moveLock and moveOn set grid.moveLocked and swap the two move buttons.
     */
    fun moveLock(view: View) {
        Toast.makeText(this, "Move Locked", Toast.LENGTH_SHORT).show()
        grid.moveLocked = true
        (findViewCached(R.id.btnMoveOn) as ImageView).visibility = View.GONE
        (findViewCached(R.id.btnMoveOff) as ImageView).visibility = View.VISIBLE
    }

    fun moveOn(view: View) {
        Toast.makeText(this, "Move Unlocked", Toast.LENGTH_SHORT).show()
        grid.moveLocked = false
        (findViewCached(R.id.btnMoveOn) as ImageView).visibility = View.VISIBLE
        (findViewCached(R.id.btnMoveOff) as ImageView).visibility = View.GONE
    }

    /**
     * numberClicked and numberUnClicked both flip showNumbers instead of setting it. They stay in
     * step only while the visible button matches the current state.
     */
    fun numberClicked(view: View) {
        (findViewCached(R.id.btnNumberClicked) as ImageView).visibility = View.VISIBLE
        (findViewCached(R.id.btnNumber) as ImageView).visibility = View.GONE

        grid.showNumbers  = !grid.showNumbers
        imageView.invalidate()
    }

    fun numberUnClicked(view: View) {
        (findViewCached(R.id.btnNumberClicked) as ImageView).visibility = View.GONE
        (findViewCached(R.id.btnNumber) as ImageView).visibility = View.VISIBLE
        grid.showNumbers  = !grid.showNumbers
        imageView.invalidate()
    }

    fun pickImage() {
        (findViewCached(R.id.imgView) as TouchImageView).visibility = View.VISIBLE
        // Open the gallery activity
        val intent =
            Intent(Intent.ACTION_PICK) // Set the MIME type to image
        intent.type = "image/*"

        startActivityForResult(Intent.createChooser(intent, "Choose Image"), 100)
    }

    /**
     * Shows the untouched colour bitmap again. It needs a non-null bitmap and marks the change as
     * unsaved.
     */
    fun revertEnhancement() {
        grid.blackAndWhite = false
        imageView.setImageBitmap(bitmap!!)
        unsaved = true
    }

    /**
     * Cell size is only offered once the image has been cropped to a page (cropToPage). A new
     * gallery pick clears that flag, so this falls back to the page-size dialog.
     */
    fun setCellSize(view: View) {
        if (grid.pizzaGrid)
            showPizzaGridSnackbar()
        else if (grid.cropToPage) {
            // cell size input view
            val cellSizeView = LayoutInflater.from(this).inflate(R.layout.dialog_cell_size, null)
            val cellSizeEditText: EditText = cellSizeView.findViewById(R.id.getCellSize)
            // InputClickListener with code 2 handles the entered size.
            showInputDialog("Enter cell Size in mm", cellSizeView, InputClickListener(cellSizeEditText, this, 2))
        } else {
            Toast.makeText(this, "First crop image in standard size", Toast.LENGTH_SHORT).show()
            showImageSizeDialog()
        }
    }

    /**
     * Builds the page-size crop dialog. Landscape inflates the layout whose view ids end in L, and
     * both branches fill the same locals.
     */
    fun showImageSizeDialog() {
        if (bitmap == null) {
            Toast.makeText(this, R.string.Please_add_image_first, Toast.LENGTH_LONG).show()
        } else {
            hideInitialViews()
            (findViewCached(R.id.imgView) as TouchImageView).visibility = View.VISIBLE
            // get image size layout
            val builder: AlertDialog.Builder = AlertDialog.Builder(this)
            val dialog = builder.create()
            val getSizeView: View
            val uPGSize: Spinner
            val uPGOrientation: Spinner
            val getPageHeight: EditText
            val getPageWidth: EditText
            val freeCrop: Button
            val cropPageSize: Button
            if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                getSizeView = LayoutInflater.from(this).inflate(R.layout.dialog_image_size_landscape, null)
                uPGSize = getSizeView.findViewById(R.id.spinnerGetSizeL)
                uPGOrientation = getSizeView.findViewById(R.id.spinnerGetOrientationL)
                getPageHeight = getSizeView.findViewById(R.id.getPageHeightL)
                getPageWidth = getSizeView.findViewById(R.id.getPageWidthL)
                freeCrop = getSizeView.findViewById(R.id.btnFreeCropL)
                cropPageSize = getSizeView.findViewById(R.id.btnCropPageSizeL)
            } else {
                getSizeView = LayoutInflater.from(this).inflate(R.layout.dialog_image_size, null)
                uPGSize = getSizeView.findViewById(R.id.spinnerGetSize)
                uPGOrientation = getSizeView.findViewById(R.id.spinnerGetOrientation)
                getPageHeight = getSizeView.findViewById(R.id.getPageHeight)
                getPageWidth = getSizeView.findViewById(R.id.getPageWidth)
                freeCrop = getSizeView.findViewById(R.id.btnFreeCrop)
                cropPageSize = getSizeView.findViewById(R.id.btnCropPageSize)
            }

            val paperSizes = arrayOf("Free", "A5", "A4", "A3", "A2", "A1", "A0")
            val sizesAdapter: ArrayAdapter<String> = ArrayAdapter(
                this,
                android.R.layout.simple_list_item_1, paperSizes
            )
            // set adapter to the page size spinner
            uPGSize.adapter = sizesAdapter
            // Index 2 in paperSizes is "A4". "Free" sits at 0.
            uPGSize.setSelection(2) // A4 by default

            // page orientation options
            val orientations = arrayOf("Vertical", "Horizontal")
            val spinnerOrientationAdapter: ArrayAdapter<String> = ArrayAdapter(
                this,
                android.R.layout.simple_list_item_1, orientations
            )
            uPGOrientation.adapter = spinnerOrientationAdapter
            // set uri, turning a plain file path into a file uri
            val uri = MutableRef()
            uri.value = imageUri
            if (uri.value.toString()[0] == '/') uri.value = Uri.fromFile(File(uri.value.toString()))


            // default values handed to the page size listener
            val aspectX = MutableInt()
            aspectX.value = 70
            val aspectY = MutableInt()
            aspectY.value = 99

            // listener for free crop

            freeCrop.setOnClickListener(CropConfirmListener(uri, this, dialog))

            // set onclick for cropCertainSize
            cropPageSize.setOnClickListener(
                    PageSizeListener(
                        uPGSize, uPGOrientation, getPageHeight, getPageWidth,
                        this, uri, aspectX, aspectY, dialog
                    )
            )

            // set layout view
            dialog.setView(getSizeView)
            dialog.show()
        }
    }

    /**
     * zoomLock and zoomUnlock set grid.zoomLocked and swap the lock buttons. Both refuse without
     * an image.
     */
    fun zoomLock(view: View) {
        if (bitmap == null) {
            Toast.makeText(this, R.string.Please_add_image_first, Toast.LENGTH_LONG).show()
        } else {
            grid.zoomLocked = true
            (findViewCached(R.id.btnZoomable) as ImageView).visibility = View.GONE
            (findViewCached(R.id.btnUnZoomable) as ImageView).visibility = View.VISIBLE

            Toast.makeText(this, "Zoom Lock", Toast.LENGTH_SHORT).show()
        }
    }

    fun zoomUnlock(view: View) {
        if (bitmap == null) {
            Toast.makeText(this, R.string.Please_add_image_first, Toast.LENGTH_LONG).show()
        } else {
            grid.zoomLocked = false
            (findViewCached(R.id.btnZoomable) as ImageView).visibility = View.VISIBLE
            (findViewCached(R.id.btnUnZoomable) as ImageView).visibility = View.GONE

            Toast.makeText(this, "Zoom Unlock", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * groupGridIcon and cutOffLine are shared with the enhancement panel, which hides them too.
     */
    fun hideGridDoneControls() {
        (findViewCached(R.id.btnGridDone) as ImageView).visibility = View.GONE
        (findViewCached(R.id.doneHint) as TextView).visibility = View.GONE
        (findViewCached(R.id.groupGridIcon) as ImageView).visibility = View.GONE
        findViewCached(R.id.cutOffLine)!!.visibility = View.GONE
    }

    /**
     * Hides every grid-mode control, including both cell-size buttons and both pizza states, but
     * leaves gridMode unchanged.
     */
    fun hideGridControls() {
        (findViewCached(R.id.btnGridSetting) as ImageView).visibility = View.GONE
        (findViewCached(R.id.btnGridSettingHint) as TextView).visibility = View.GONE
        (findViewCached(R.id.btnCellSize) as TextView).visibility = View.GONE
        (findViewCached(R.id.btnCellSizeDummy) as ImageView).visibility = View.GONE
        (findViewCached(R.id.btnCellSizeHint) as TextView).visibility = View.GONE
        (findViewCached(R.id.btnMinusGrid) as ImageView).visibility = View.GONE
        (findViewCached(R.id.griding) as TextView).visibility = View.GONE
        (findViewCached(R.id.btnAddGrid) as ImageView).visibility = View.GONE
        (findViewCached(R.id.squareBG) as ImageView).visibility = View.GONE
        (findViewCached(R.id.btnSquare) as ImageView).visibility = View.GONE
        (findViewCached(R.id.squareHint) as TextView).visibility = View.GONE
        (findViewCached(R.id.btnDiagonal) as ImageView).visibility = View.GONE
        (findViewCached(R.id.diagonalHint) as TextView).visibility = View.GONE
        (findViewCached(R.id.pizzaGridHint) as TextView).visibility = View.GONE
        (findViewCached(R.id.btnPizzaGrid) as ImageView).visibility = View.GONE
        (findViewCached(R.id.pizzaCrossBG) as ImageView).visibility = View.GONE
        (findViewCached(R.id.pizzaPlusBG) as ImageView).visibility = View.GONE
        (findViewCached(R.id.btnPizzaGridClicked) as ImageView).visibility = View.GONE
        findViewCached(R.id.cutOffLine)!!.visibility = View.GONE
    }

    /**
     * Switches between pizza and square grids. For example, with red selected and the square grid
     * on, turning the pizza grid on sets pizzaGridColor to red and hides the square grid with
     * colour 0. Turning it off does the reverse.
     */
    fun showPizzaGrid(view: View) {
        if (bitmap == null) {
            Toast.makeText(this, R.string.Please_add_image_first, Toast.LENGTH_LONG).show()
        } else {
            if (grid.pizzaGrid)
            {
                grid.pizzaGrid = false
                grid.pizzaGridColor = 0
                (findViewCached(R.id.btnPizzaGridClicked) as ImageView).visibility = View.GONE
                grid.gridColor  = grid.selectedColor
                grid.gridOn  = true
            }
            else
            {
                grid.pizzaGrid = true
                grid.pizzaGridColor = grid.selectedColor
                (findViewCached(R.id.btnPizzaGridClicked) as ImageView).visibility = View.VISIBLE
                grid.gridColor  = 0
                grid.gridOn  = false
            }
            imageView.invalidate()
        }
    }

    /**
     * Mirror of diagonalGrid: flips diagonal back and shows the diagonal button and hint.
     */
    fun square(view: View) {
        grid.diagonal = !grid.diagonal
        imageView.invalidate()
        (findViewCached(R.id.btnSquare) as ImageView).visibility = View.GONE
        (findViewCached(R.id.btnDiagonal) as ImageView).visibility = View.VISIBLE
        (findViewCached(R.id.diagonalHint) as TextView).visibility = View.VISIBLE
        (findViewCached(R.id.squareHint) as TextView).visibility = View.GONE
    }


    fun sendEmail(subject: String) {
        // A mailto: ACTION_SENDTO limits handlers to email apps. The body carries the subject plus
        // sdkVersion and appVersion. If no app resolves, nothing happens.
        val intent: Intent = Intent(Intent.ACTION_SENDTO).apply {
            data = "mailto:".toUri() // only email apps should handle this
            putExtra(Intent.EXTRA_EMAIL, arrayOf("support@mail.example"))
            putExtra(Intent.EXTRA_SUBJECT, subject)
            putExtra(Intent.EXTRA_TEXT,
                    "I want to $subject (skd $sdkVersion, app version $appVersion)\n")
        }

        when {
            intent.resolveActivity(packageManager) != null -> startActivity(intent)
            else -> null
        }
    }

    fun toInstagram(view: View) {
        val uri: Uri = "http://instagram.com/_u/sample_art_place".toUri()
        // setPackage restricts the link to the Instagram app. A missing app shows a toast, and any
        // other failure is only logged.
        val likeIng = Intent(Intent.ACTION_VIEW, uri)
        likeIng.setPackage("com.instagram.android")
        try {
            startActivity(likeIng)
        } catch (any: ActivityNotFoundException) {
            Toast.makeText(this, "Can't find instagram application", Toast.LENGTH_SHORT).show()
        } catch (e: Exception) {
            Log.i("MainActivityL", "Unknown error occur while opening instagram")
        }
    }

    fun reportProblem(view: View) {
        sendEmail("Report a Problem")
    }

    fun requestingFeature(view: View) {
        sendEmail("Request Feature")
    }

    /**
     * Marks the ad as shown before asking AdHelper to show it.
     */
    fun showAd(view: View) {
        Log.i(tag, "fun call showAd")
        adShown = true
        adHelper.showRewardedVideo()
    }

    /**
     * API 33+ needs READ_MEDIA_IMAGES (request 250). Older versions need READ_EXTERNAL_STORAGE
     * (249). onRequestPermissionsResult opens the picker once either is granted.
     */
    fun addImage(view: View) {
        val permissionName = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            Manifest.permission.READ_MEDIA_IMAGES else Manifest.permission.READ_EXTERNAL_STORAGE
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (PermissionHelper.hasPermission(this, Manifest.permission.READ_MEDIA_IMAGES))
                pickImage()
            else
                PermissionHelper.requestPermission(this, permissionName, 250)
        } else if (PermissionHelper.hasPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE))
            pickImage()
        else
            PermissionHelper.requestPermission(this, permissionName, 249)
    }

    /**
     * The save choices, handed to DialogActionListener's actions 1 to 5: add image, open the
     * project list, save the image with its grid, save as a new project, update the project.
     */
    fun showSaveDialog(view: View) {
        val saveDialogView: View = LayoutInflater.from(this).inflate(R.layout.dialog_save, null)
        val dialog = AlertDialog.Builder(this).create()
        val buttons = intArrayOf(R.id.btnSaveAddImage, R.id.btnSaveOpenProjects, R.id.btnSaveImage,
            R.id.btnSaveProject, R.id.btnSaveUpdate)
        // Actions 1..5 map to buttons[action - 1], for example action 3 is btnSaveImage.
        // DialogActionListener gets the dialog so it can close it.
        for (action in 1..5)
            saveDialogView.findViewById<Button>(buttons[action - 1]).setOnClickListener(DialogActionListener(this, dialog, action))
        dialog.setView(saveDialogView)
        dialog.show()
    }

    fun showPermissionDeniedDialog() {
        val permissionDeniedDialogView: View = LayoutInflater.from(this).inflate(R.layout.dialog_permission_denied_settings, null)

        val builder = AlertDialog.Builder(this)
        val dialog = builder.create()

        // Action 0 is the open-settings button.
        permissionDeniedDialogView.findViewById<Button>(R.id.btnOpenSettings).setOnClickListener(
            DialogActionListener(this, dialog, 0)
        )


        dialog.setView(permissionDeniedDialogView)
        dialog.show()
    }

    /**
     * API 28 and below needs WRITE_EXTERNAL_STORAGE for the direct file write (request 248). From
     * API 29 the MediaStore path needs no permission and saveCurrent runs at once.
     */
    fun saveImageWithPermission() {
        try {
            if (sdkVersion <= Build.VERSION_CODES.P) {
                if (PermissionHelper.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                    saveCurrent()
                else
                    PermissionHelper.requestPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, 248)
            } else saveCurrent()
        } catch (e: IOException) {
            Toast.makeText(applicationContext, R.string.alert_cdnt_save_image, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Entering full screen closes all panels through gridChecked and hides the navigation. Leaving
     * only shows the navigation again, and grid controls stay hidden until showGridControls runs.
     */
    fun fullScreen(view: View) {
        if (fullScreen) {
            (findViewCached(R.id.bottomNav) as BottomNavigationView).visibility = View.VISIBLE
            fullScreen = false
        } else {
            gridChecked(imageView)
            (findViewCached(R.id.bottomNav) as BottomNavigationView).visibility = View.GONE
            gridMode = false
            fullScreen = true
            Toast.makeText(this, "Full Screen", Toast.LENGTH_SHORT).show()
        }
    }

    fun showPizzaGridSnackbar() {
        // Snackbar takes a custom duration in ms, so this shows for 2.5 s.
        val snackbar:Snackbar = Snackbar.make(imageView, "Pizza grid is on. Grid cannot change", 2500)
        snackbar.show();
    }

    /**
     * The first of brightnessSettings or contrastSetting to be opened shows the rewarded video
     * once. Then the contrast bar is swapped for the brightness bar.
     */
    fun brightnessSettings(view: View) {
        if (!settingsAdShown){
            adHelper.showRewardedVideo()
            settingsAdShown = true
        }
        (findViewCached(R.id.seekBarContrast) as SeekBar).visibility = View.GONE
        (findViewCached(R.id.sBContrastHint) as TextView).visibility = View.GONE
        (findViewCached(R.id.seekBarBrightness) as SeekBar).visibility = View.VISIBLE
        (findViewCached(R.id.sBBrightnessHint) as TextView).visibility = View.VISIBLE
    }

    /**
     * color and colorClicked open and close the palette row and swap the colour buttons.
     */
    fun color(view: View) {
        (findViewCached(R.id.grpColor) as LinearLayout).visibility = View.VISIBLE
        (findViewCached(R.id.btnColor) as ImageView).visibility = View.GONE
        (findViewCached(R.id.btnColorClicked) as ImageView).visibility = View.VISIBLE
    }

    fun colorClicked(view: View) {
        (findViewCached(R.id.grpColor) as LinearLayout).visibility = View.GONE
        (findViewCached(R.id.btnColorClicked) as ImageView).visibility = View.GONE
        (findViewCached(R.id.btnColor) as ImageView).visibility = View.VISIBLE
    }

    /**
     * Same once-only rewarded video as brightnessSettings, then the brightness bar is swapped for
     * the contrast bar.
     */
    fun contrastSetting(view: View) {
        if (!settingsAdShown){
            adHelper.showRewardedVideo()
            settingsAdShown = true
        }
        (findViewCached(R.id.seekBarBrightness) as SeekBar).visibility = View.GONE
        (findViewCached(R.id.sBBrightnessHint) as TextView).visibility = View.GONE
        (findViewCached(R.id.seekBarContrast) as SeekBar).visibility = View.VISIBLE
        (findViewCached(R.id.sBContrastHint) as TextView).visibility = View.VISIBLE
    }

    fun editStroke(view: View) {
        val strokeSizeView = LayoutInflater.from(this).inflate(R.layout.dialog_stroke_size, null)
        val strokeSizeEditText: EditText = strokeSizeView.findViewById(R.id.getStrokeSize)
        // InputClickListener with code 0 handles the stroke size.
        showInputDialog("Enter stroke size", strokeSizeView, InputClickListener(strokeSizeEditText, this, 0))
    }

    /**
     * Hides the whole enhancement panel, both seekbars, and the shared groupGridIcon and
     * cutOffLine.
     */
    fun ImageEnhancerDone(view: View) {
        (findViewCached(R.id.btnImageEnhancerDone) as ImageView).visibility = View.GONE
        (findViewCached(R.id.doneImageEnhancerHint) as TextView).visibility = View.GONE
        (findViewCached(R.id.seekBarBrightness) as SeekBar).visibility = View.GONE
        (findViewCached(R.id.sBBrightnessHint) as TextView).visibility = View.GONE
        (findViewCached(R.id.seekBarContrast) as SeekBar).visibility = View.GONE
        (findViewCached(R.id.sBContrastHint) as TextView).visibility = View.GONE
        (findViewCached(R.id.groupGridIcon) as ImageView).visibility = View.GONE
        (findViewCached(R.id.btnGridBrightness) as ImageView).visibility = View.GONE
        (findViewCached(R.id.btnBrightnessHint) as TextView).visibility = View.GONE
        (findViewCached(R.id.btnContrast) as ImageView).visibility = View.GONE
        (findViewCached(R.id.btnContrastHint) as TextView).visibility = View.GONE
        (findViewCached(R.id.btnReset) as ImageView).visibility = View.GONE
        (findViewCached(R.id.btnResetHint) as TextView).visibility = View.GONE
        findViewCached(R.id.cutOffLine)!!.visibility = View.GONE
        (findViewCached(R.id.btnBWHint) as TextView).visibility = View.GONE
        (findViewCached(R.id.btnBW) as ImageView).visibility = View.GONE

    }

    /**
     * Hides the start screen, social link and native ad. It destroys the native ad, loads a banner
     * and enters grid mode, so bitmap must already be set.
     */
    fun hideInitialViews() {
        (findViewCached(R.id.initial_image) as ImageView).visibility = View.GONE
        (findViewCached(R.id.initial_icon) as ImageView).visibility = View.GONE
        (findViewCached(R.id.initial_text) as TextView).visibility = View.GONE
        (findViewCached(R.id.hintToTagUs) as TextView).visibility = View.GONE
        (findViewCached(R.id.btnInsta) as ImageView).visibility = View.GONE
        (findViewCached(R.id.native_ad_container) as NativeAdLayout).visibility = View.GONE
        adHelper.destroyNativeAd()
        adHelper.loadBanner(findViewCached(R.id.banner_container) as LinearLayout)
        showGridControls(imageView)
    }

    /**
     * Handles two requests: the gallery pick (100) and the crop activity. The view is redrawn and
     * the grid label refreshed after every result.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK && requestCode == 100) {

            imageView.setImageURI(data?.data)
            imageUri = data?.data
            // The extension is taken from the uri text and only appears in the unsupported-type
            // message.
            val fileExtension = File(imageUri.toString()).extension
            var imageBitmap: Bitmap?
            try {
                // Reading the bitmap can throw ClassCastException or NullPointerException. Both
                // clear imageUri and fall through to the unavailable branch.
                imageBitmap = imageView.bitmapGridLess
            } catch (e: ClassCastException) {
                Log.e("MainActivityL", "$e fileExtension: $fileExtension")
                imageUri = null
                val alert = "$fileExtension image type not supported"
                Toast.makeText(this, alert, Toast.LENGTH_LONG).show()
                imageBitmap = null
            } catch (e: NullPointerException) {
                imageUri = null
                Toast.makeText(this, "Unexpected error occurred", Toast.LENGTH_LONG).show()
                imageBitmap = null
            }
            if (imageBitmap != null) {
                // A square grid that was on is re-applied to the new image with the current count.
                if (grid.gridOn) grid.applyGrid(imageView, grid.gridCount.toInt())
                bitmap = imageView.bitmapGridLess!!
                // A new pick is not page-cropped, not grayscale and not a project, so cell size
                // needs a new crop and later saves start a fresh project.
                grid.cropToPage  = false
                grid.blackAndWhite  = false
                projectOpen = false
                unsaved     = false
                hideInitialViews()

            } else {
                Toast.makeText(this, "Image not available", Toast.LENGTH_SHORT).show()
                // On failure the previous bitmap stays on screen if there was one. Otherwise the
                // background drawable is shown.
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap!!)
                } else {
                    bitmap = null
                    imageView.setImageDrawable(resources.getDrawable(R.drawable.background))
                }
            }
        }
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // The crop result is only read when data is present. It is used with !! only after
            // RESULT_OK and a non-null view bitmap.
            var result: CropImage.ActivityResult? = null
            if (data != null) result = data.getParcelableExtra(
                CropImage.CROP_IMAGE_EXTRA_RESULT
            )
            if (resultCode == RESULT_OK) {
                val biteMap = imageView.bitmapGridLess
                if (biteMap != null) {
                    val uri = result!!.uri
                    imageView.setImageURI(uri)
                    // 105 makes saveImage skip the success toasts and the rewarded-ad branch.
                    MainActivity.requestCode = 105 //setting up request code for crop image
                    unsaved = true
                    try {
                        // With withGrid false, the cropped image is written without the grid overlay
                        // and imageUri is moved to the new file. The copy below then replaces
                        // imageUri again, and unsaved is cleared only if that copy succeeds.
                        if (!saveImage(imageView, false)) {
                            Toast.makeText(this, "Unexpected error occur", Toast.LENGTH_SHORT).show()
                        }
                    } catch (e: Exception) {
                        Toast.makeText(this, "Unexpected error occur", Toast.LENGTH_SHORT).show()
                    }
                    // copyImage copies the freshly saved file. Only a successful copy repoints
                    // imageUri and clears unsaved.
                    val undoUri = utils.copyImage(imageUri, this.contentResolver)
                    if (undoUri != null) {
                        imageUri = undoUri
                        unsaved = false
                    }
                    // The cropped grid-less bitmap becomes the new colour source for enhancements
                    // and saves.
                    bitmap = imageView.bitmapGridLess!!

                    // The grid is re-applied, and the grayscale view is rebuilt if black-and-white
                    // was on.
                    grid.applyGrid(imageView, grid.gridCount.toInt())
                    if (grid.blackAndWhite) {
                        val enhanced = imageView.toGrayscale(bitmap!!)
                        if (enhanced != null) imageView.setImageBitmap(enhanced)
                    }
                } else Toast.makeText(this, "Please try again", Toast.LENGTH_SHORT).show()
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Toast.makeText(this, "Unexpected error occur while cropping", Toast.LENGTH_SHORT)
                    .show()
            }
        }
        imageView.invalidate()
        (findViewCached(R.id.griding) as TextView).text = "Grid " + grid.gridCount.toInt()
    }

    /**
     * Request 250 is handled in the if, and 248 and 249 in the when. A denial shows a toast plus
     * the dialog that offers the settings page.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 250) {
            if (PermissionHelper.hasPermission(this, Manifest.permission.READ_MEDIA_IMAGES))
                pickImage()
            else {
                Toast.makeText(this, "Permission Denied 13", Toast.LENGTH_SHORT).show()
                showPermissionDeniedDialog()
            }
        }
        when (requestCode) {
            // 248 only acts on API 28 and below, matching the version check in
            // saveImageWithPermission.
            248 ->
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                    if (PermissionHelper.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                        saveCurrent()
                    else {
                        Toast.makeText(this, "Permission Denied", Toast.LENGTH_SHORT).show()
                        showPermissionDeniedDialog()
                    }
                }
            249 ->
                if (PermissionHelper.hasPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE))
                    pickImage()
                else {
                    Toast.makeText(this, "Permission Denied", Toast.LENGTH_SHORT).show()
                    showPermissionDeniedDialog()
                }
        }
    }

    /**
     * Reads the keys written by onSaveInstanceState. It needs ShouldRestoreValue plus an ImageUri.
     * With the flag set but no uri, only a toast appears.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        val imageBitmap: Bitmap?
        val shouldRestoreValue = savedInstanceState.getBoolean("ShouldRestoreValue")
        val imageUriString = savedInstanceState.getString("ImageUri")
        var imageUri: Uri? = null
        if (imageUriString != null) imageUri = imageUriString.toUri()
        if (shouldRestoreValue && imageUri != null) {
            imageView.setImageURI(imageUri)
            MainActivity.imageUri = imageUri
            projectOpen = savedInstanceState.getBoolean("IsProjectOpen")
            val gridCount = savedInstanceState.getInt("GridCount")
            val zoomLevelFromSB = savedInstanceState.getFloat("zoomLevel")
            val zoomLock = savedInstanceState.getBoolean("IsZoomLock")
            grid.gridOn = savedInstanceState.getBoolean("IsGridOn")
            grid.pizzaGrid = savedInstanceState.getBoolean("IsPizzaGridOn")
            grid.blackAndWhite = savedInstanceState.getBoolean("IsBlackAndWhite")

            // The project name is stored only for open projects, so it is restored under the same
            // condition.
            if (projectOpen) projectName = savedInstanceState.getString("projectName")
            imageBitmap = imageView.bitmapGridLess
            if (imageBitmap != null) {
                // The view zoom is restored from the saved value, for example 2.0f shows "200%".
                imageView.setZoom(zoomLevelFromSB)
                tVZoomIndicator.text = "${(zoomLevelFromSB*100).toInt()}%"
                if (grid.gridOn || grid.pizzaGrid) {
                    btnGridOn(imageView)
                } else {
                    btnGridOff(imageView)
                }
                bitmap = imageBitmap

                (findViewCached(R.id.imgView) as TouchImageView).visibility = View.VISIBLE
                // applyEnhancement also sets unsaved, so a restored grayscale image counts as
                // unsaved.
                if (grid.blackAndWhite) applyEnhancement()
                (findViewCached(R.id.griding) as TextView).text = "Grid $gridCount"
                grid.applyGrid(imageView, gridCount)
                imageView.invalidate()
                // The zoom lock is applied 100 ms later through ZoomLockTask, like the delayed
                // lock in onCreate.
                Handler(Looper.getMainLooper()).postDelayed(ZoomLockTask(zoomLock, this), 100)
                hideInitialViews()
            } else {
                Log.i("MainActivityL", "imageBitmap not available")
                bitmap = null
                Toast.makeText(this, "Image not found", Toast.LENGTH_SHORT).show()
                imageView.setImageResource(R.drawable.background)
            }
        } else if (shouldRestoreValue && imageUri == null) Toast.makeText(this, "Image not found", Toast.LENGTH_SHORT)
            .show()
    }

    /**
     * Copies the image to a new uri on every save and points imageUri at the copy. If the copy
     * fails, only ShouldRestoreValue=true is written, so the restore finds no ImageUri and shows
     * "Image not found".
     */
    override fun onSaveInstanceState(savedInstanceState: Bundle) {
        super.onSaveInstanceState(savedInstanceState)
        if (bitmap == null) {
            savedInstanceState.putBoolean("ShouldRestoreValue", false)
        } else {
            Log.i("MainActivityL", "function call onSaveInstanceState")
            savedInstanceState.putBoolean("ShouldRestoreValue", true)
            val uri = utils.copyImage(imageUri, contentResolver)
            if (uri != null) {
                imageUri = uri
                savedInstanceState.putString("ImageUri", uri.toString())
                savedInstanceState.putInt("GridCount", grid.gridCount.toInt())
                savedInstanceState.putBoolean("IsGridOn", grid.gridOn)
                savedInstanceState.putFloat("zoomLevel", zoomLevel)
                savedInstanceState.putBoolean("IsZoomLock", grid.zoomLocked)
                savedInstanceState.putBoolean("IsProjectOpen", projectOpen)
                savedInstanceState.putBoolean("IsPizzaGridOn", grid.pizzaGrid)
                savedInstanceState.putBoolean("IsBlackAndWhite", grid.blackAndWhite)

                if (projectOpen) savedInstanceState.putString("projectName", projectName)
            } else {
                Log.i("MainActivityL", "image uri not found uri is $imageUri")
                Toast.makeText(this, "Image Not Found", Toast.LENGTH_SHORT).show()
            }
        }
    }



    override fun onDestroy() {
        val helper = adHelper
        // The rewarded ad lives in AdHelper's static field. Destroying it and nulling the
        // reference here keeps it from surviving into the next instance.
        if (AdHelper.rewardedVideoAd != null) {
            AdHelper.rewardedVideoAd!!.destroy()
            AdHelper.rewardedVideoAd = null
        }
        helper.destroyNativeAd()
        super.onDestroy()
    }

    /**
     * Looks up through the AppCompat delegate and remembers only non-null views. Entries are never
     * removed, so they stay tied to the layout set in onCreate.
     */
    fun findViewCached(id: Int): View? {
        val view = viewCache[id]
        if (view == null) {
            val new_view = delegate.findViewById<View>(id)
            if (new_view != null) viewCache[id] = new_view
            return new_view
        }
        return view
    }

    /**
     * The first press shows a 4 s hint and records the time. A second press within 4000 ms cancels
     * the hint and closes the task, for example presses at 10000 and 12500 ms.
     */
    override fun onBackPressed() {
        if ((lastBackPress < (System.currentTimeMillis() - 4000))) {
            lastToast = Toast.makeText(this, "Press back again to close this app", 4000);
            lastToast!!.show();
            lastBackPress = System.currentTimeMillis();
        } else {

            if (lastToast != null)
                lastToast!!.cancel();
        finishAffinity();
            finish();
        }
    }
}
