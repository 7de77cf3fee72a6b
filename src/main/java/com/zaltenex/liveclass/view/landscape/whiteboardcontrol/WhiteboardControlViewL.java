/*
 * Runs the landscape whiteboard toolbar. It finds its buttons when the view is created, turns
 * their clicks into presenter calls (mode, color, drawing type, pages, undo/redo, text), and shows
 * or hides three pop-out menus for adding pages, picking colors and picking drawing tools.
 * Lifecycle events reach it through CallbackFragment callbacks. WhiteboardAuth permission bits
 * decide which tools are visible. Camera and gallery requests start on the fragment, and their
 * results come back through onActivityResult2 into presenter.addImagePages. The fields photoUri,
 * pickTag and pendingInputKey carry state from each request to its result.
 */
package com.zaltenex.liveclass.view.landscape.whiteboardcontrol;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.zaltenex.ghost.image.picker.PhotoPicker;
import com.zaltenex.ghost.utils.RxBus;
import com.zaltenex.liveclass.CLog;
import com.zaltenex.liveclass.R;
import com.zaltenex.liveclass.flow.message.SetWhiteboardThumbVisibleEvent;
import com.zaltenex.liveclass.flow.message.ui.ShowMoreActionEvent;
import com.zaltenex.liveclass.widget.CallbackFragment;
import com.zaltenex.whiteboard.WhiteboardAuth;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Works as the presenter's view and as a fragment callback. setPresenter must run before
 * onViewCreated, which uses the presenter.
 */
public class WhiteboardControlViewL implements WhiteboardControlContractL.View, CallbackFragment.Callback {
    private View toolsPanel;
    private Button thumbButton;
    private View pagesView;
    private Button addPageButton;
    /**
     * The visibility of the first entry stands for the whole add-page menu's open state in
     * toggleAddPageMenu.
     */
    private List<Button> addPageButtons;
    private View colorsView;
    private ImageButton colorSelectButton;
    /**
     * Each button's tag holds the ARGB color int it applies when clicked.
     */
    private List<ImageButton> colorButtons;
    private View drawingsView;
    private Button drawingButton;
    /**
     * Each button's tag holds the drawing type passed to the presenter.
     */
    private List<Button> drawingToolButtons;
    private Button textButton;
    private Button eraseButton;
    private Button undoButton;
    private Button redoButton;

    private CallbackFragment callbackFragment;

    private WhiteboardControlContractL.Presenter presenter;

    /**
     * Set each time the camera opens and read again in handleTakePhoto when the result arrives. It
     * is null if the photo file could not be made.
     */
    private Uri photoUri;
    /**
     * Key of the most recent showInputDialog call, sent back when the text is confirmed. Because
     * one dialog is shared, a later call replaces an earlier key.
     */
    private String pendingInputKey;
    /**
     * Stays null until openGallery sets it. While it is empty, handlePickImage drops picker
     * results.
     */
    private String pickTag;

    private TextInputDialog inputDialog;
    private LoadingDialog loadingDialog;

    /**
     * Registers itself with the fragment so that onViewCreated, onActivityResult2 and the other
     * callbacks are delivered here.
     */
    public WhiteboardControlViewL(CallbackFragment callbackFragment) {
        this.callbackFragment = callbackFragment;
        this.callbackFragment.addCallback(this);
    }

    public void setPresenter(WhiteboardControlContractL.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onDetach2() {
        // Anything that reaches callbackFragment after this point (camera, gallery, toast,
        // dialogs) needs the fragment to be attached again.
        callbackFragment = null;
    }

    @Override
    public void onViewCreated(View view) {
        // Every field used by the listeners and by applyPermissions is filled here, so no other
        // method can run before this one.
        toolsPanel = view.findViewById(R.id.chat_tools_panel);

        thumbButton = (Button) view.findViewById(R.id.lc_wbc_btn_thumb);
        thumbButton.setOnClickListener(toolClickListener);
        pagesView = view.findViewById(R.id.lc_wbc_btn_pages);

        addPageButton = (Button) view.findViewById(R.id.lc_wbc_btn_add_page);
        addPageButton.setOnClickListener(toolClickListener);
        // The order here does not matter. addPageClickListener tells these buttons apart by view
        // id, not by position.
        int[] addPageToolResIds = new int[] {R.id.lc_wbc_btn_add_page_blank,
                R.id.lc_wbc_btn_add_page_gallery, R.id.lc_wbc_btn_add_page_camera};
        addPageButtons = new ArrayList<>();
        for (int i = 0; i < addPageToolResIds.length; ++i) {
            Button b = (Button) view.findViewById(addPageToolResIds[i]);
            b.setOnClickListener(addPageClickListener);
            addPageButtons.add(b);
        }

        colorsView = view.findViewById(R.id.lc_wbc_btn_colors);

        int[] colorResIds = new int[] {R.id.lc_btn_color_1, R.id.lc_btn_color_2,
                R.id.lc_btn_color_3, R.id.lc_btn_color_4};
        // This array runs in step with colorResIds, so button i gets colors[i] both as its tag and
        // as its tint.
        int[] colors = new int[] {0xffff0000, 0xff000000, 0xffc0e23c, 0xff0090f4};
        colorButtons = new ArrayList<>();
        for (int i = 0; i < colorResIds.length; ++i) {
            ImageButton b = (ImageButton) view.findViewById(colorResIds[i]);
            b.setTag(colors[i]);
            b.setOnClickListener(colorClickListener);
            tintView(b, colors[i]);
            colorButtons.add(b);
        }

        colorSelectButton = (ImageButton) view.findViewById(R.id.lc_btn_color_select);
        colorSelectButton.setOnClickListener(toolClickListener);
        // The select button shows the first color at start, but presenter.setColor is not called
        // until the user picks a color.
        tintView(colorSelectButton, colors[0]);

        drawingsView = view.findViewById(R.id.lc_wbc_btn_drawings);
        drawingButton = (Button) view.findViewById(R.id.lc_wbc_btn_drawing);
        drawingButton.setOnClickListener(toolClickListener);
        int[] drawingToolResIds = new int[] {R.id.lc_wbc_btn_ellipse,
                R.id.lc_wbc_btn_rectangle, R.id.lc_wbc_btn_brush};
        // drawing types: 2 = ellipse, 1 = rectangle, 0 = brush
        int[] drawingTypes = new int[] {2, 1, 0};
        drawingToolButtons = new ArrayList<>();
        for (int i = 0; i < drawingToolResIds.length; ++i) {
            Button b = (Button) view.findViewById(drawingToolResIds[i]);
            b.setTag(drawingTypes[i]);
            b.setOnClickListener(drawingClickListener);
            drawingToolButtons.add(b);
        }

        textButton = (Button) view.findViewById(R.id.lc_wbc_btn_text);
        textButton.setOnClickListener(toolClickListener);
        eraseButton = (Button) view.findViewById(R.id.lc_wbc_btn_erase);
        eraseButton.setOnClickListener(toolClickListener);
        undoButton = (Button) view.findViewById(R.id.lc_wbc_btn_undo);
        undoButton.setOnClickListener(toolClickListener);
        redoButton = (Button) view.findViewById(R.id.lc_wbc_btn_redo);
        redoButton.setOnClickListener(toolClickListener);

        // Hides the tools the current permissions forbid before the presenter is attached.
        applyPermissions(WhiteboardAuth.getPermissions());

        presenter.attachView(this);
    }

    @Override
    public void onDestroyView2() {
        CLog.info("LC:WhiteboardControlViewL", "onDestroyView");
        // Pairs with attachView in onViewCreated.
        presenter.detachView();
    }

    @Override
    public void onHiddenChanged2(boolean hidden) {
        // Ignored
    }

    @Override
    public void setToolsVisible(boolean visible) {
        // INVISIBLE keeps the panel's layout space, unlike the GONE used for single tools.
        toolsPanel.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    private void showThumb() {
        // The thumbnail strip is shown through the bus rather than a presenter call.
        RxBus.getDefault().post(new SetWhiteboardThumbVisibleEvent(true, true));
    }

    private void toggleAddPageMenu() {
        // If the first add-page button is GONE, all three are shown; otherwise all are hidden.
        setAddPageMenuVisible(addPageButtons.get(0).getVisibility() != View.VISIBLE);
    }

    private void toggleColorMenu() {
        setColorMenuVisible(colorButtons.get(0).getVisibility() != View.VISIBLE);
    }

    // modes: 1 = drawing, 2 = erase, 3 = stand by, 4 = text
    private void toggleDrawingMenu() {
        // When a drawing tool is already active, the click turns it off and switches to stand-by
        // mode 3 without opening the menu. Otherwise it only toggles the menu. The actual
        // selection happens later, in selectDrawingTool.
        if (drawingButton.isSelected()) {
            drawingButton.setSelected(false);
            presenter.setMode(3);
        } else
            setDrawingMenuVisible(drawingToolButtons.get(0).getVisibility() != View.VISIBLE);
    }

    private void toggleTextTool() {
        // Turning text on clears the drawing and erase selection, so at most one of the three tool
        // buttons is selected.
        if (textButton.isSelected()) {
            textButton.setSelected(false);
            presenter.setMode(3);
        } else {
            drawingButton.setSelected(false);
            textButton.setSelected(true);
            eraseButton.setSelected(false);

            presenter.setMode(4);
        }
    }

    private void toggleEraseTool() {
        // Follows the same rule as toggleTextTool, but with mode 2 in place of 4.
        if (eraseButton.isSelected()) {
            eraseButton.setSelected(false);
            presenter.setMode(3);
        } else {
            drawingButton.setSelected(false);
            textButton.setSelected(false);
            eraseButton.setSelected(true);

            presenter.setMode(2);
        }
    }

    /**
     * force is used directly as the visibility: false closes all three menus and true would open
     * them all. The code here only ever passes false.
     */
    private void hideMenus(boolean force) {
        setAddPageMenuVisible(force);
        setColorMenuVisible(force);
        setDrawingMenuVisible(force);
    }

    private void setAddPageMenuVisible(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        for (Button b : addPageButtons)
            b.setVisibility(visibility);
    }

    private void setColorMenuVisible(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        for (ImageButton b : colorButtons)
            b.setVisibility(visibility);
    }

    private void setDrawingMenuVisible(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        for (Button b : drawingToolButtons)
            b.setVisibility(visibility);
    }

    /**
     * The select button shows the chosen color before the presenter is told about it.
     */
    private void selectColor(int color) {
        tintView(colorSelectButton, color);

        presenter.setColor(color);
    }

    /**
     * Only shape, gradient and plain color drawables are recolored. Any other drawable type is
     * left as it is.
     */
    private void tintView(ImageView v, int color) {
        Drawable d = v.getDrawable();
        if (d instanceof ShapeDrawable)
            ((ShapeDrawable) d).getPaint().setColor(color);
        else if (d instanceof GradientDrawable)
            ((GradientDrawable) d).setColor(color);
        else if (d instanceof ColorDrawable)
            ((ColorDrawable) d).setColor(color);
    }

    private void selectDrawingTool(int drawingType) {
        // The drawing button becomes selected and the text and erase buttons are cleared, keeping
        // a single active tool.
        drawingButton.setSelected(true);
        textButton.setSelected(false);
        eraseButton.setSelected(false);

        // The drawing button's icon changes to the chosen shape. A type outside 0–2 leaves the
        // icon unchanged but still sets mode 1 and that type.
        if (drawingType == 2)
            drawingButton.setBackgroundResource(R.drawable.lc_wbc_btn_ellipse);
        else if (drawingType == 1)
            drawingButton.setBackgroundResource(R.drawable.lc_wbc_btn_rectangle);
        else if (drawingType == 0)
            drawingButton.setBackgroundResource(R.drawable.lc_wbc_btn_brush);

        // The mode is switched to drawing (1) before the drawing type is sent.
        presenter.setMode(1);
        presenter.setDrawingType(drawingType);
    }

    private void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Type 1 is the only type createPhotoFile builds a file for. If the URI is null, the
        // camera is not started and the user gets no feedback.
        photoUri = photoUriFor(1);
        if (photoUri != null) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            // Request code 100 is matched in onActivityResult2 to route the result to
            // handleTakePhoto.
            callbackFragment.startActivityForResult(intent, 100);
        }
    }

    private Uri photoUriFor(int type) {
        File photoFile = createPhotoFile(type);
        return photoFile == null ? null : Uri.fromFile(photoFile);
    }

    private File createPhotoFile(int type) {
        File photoFile = null;
        // The photo directory is "whiteboard/photo" under the activity's external cache directory,
        // and it is created on first use.
        File photoDirectory = new File(callbackFragment.getActivity().
                getExternalCacheDir().getAbsolutePath(), "whiteboard/photo");
        if (photoDirectory.exists() || photoDirectory.mkdirs()) {
            // The file name has the form IMG_yyyyMMdd_HHmmss.jpg, so two captures in the same
            // second get the same name.
            SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd_HHmmss");
            String imageName = s.format(new Date());
            // Any type other than 1 returns null even when the directory exists.
            if (type == 1) {
                String imagePath = photoDirectory.getPath() + File.separator +
                        "IMG_" + imageName + ".jpg";
                photoFile = new File(imagePath);
            }
        } else
            CLog.error("LC:WhiteboardControlViewL", "failed to create directory");
        return photoFile;
    }

    private void handleTakePhoto() {
        CLog.info("LC:WhiteboardControlViewL", "handleTakePhoto " + photoUri);
        if (photoUri != null) {
            // The camera wrote into the file behind photoUri, so its path is sent as a one-item
            // page list.
            String path = photoUri.getPath();
            List<String> pictures = new ArrayList<>();
            pictures.add(path);
            presenter.addImagePages(pictures);
        }
    }

    private void openGallery() {
        // Setting a non-empty value here is what lets handlePickImage accept the picker's result.
        pickTag = "hack";
        // Request code 2334 is matched in onActivityResult2 to route the result to
        // handlePickImage.
        PhotoPicker.builder().start(callbackFragment.getActivity(), callbackFragment,
                2334);
    }

    private void handlePickImage(Intent data) {
        CLog.info("LC:WhiteboardControlViewL", "handlePickImage " + pickTag);
        if (!TextUtils.isEmpty(pickTag)) {
            // The picker returns the chosen image paths in the "SELECTED_PHOTOS" extra, and the
            // list goes to the presenter as it is.
            ArrayList<String> pictures = data.getStringArrayListExtra(
                    "SELECTED_PHOTOS");
            presenter.addImagePages(pictures);
        }
    }

    @Override
    public void onActivityResult2(int requestCode, int resultCode, Intent data) {
        CLog.info("LC:WhiteboardControlViewL", "onActivityResult " + requestCode + ", " + resultCode);
        // The two request codes are checked separately. A result other than RESULT_OK is ignored,
        // and photoUri keeps its last value.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK)
            handleTakePhoto();
        if (requestCode == 2334 &&
                resultCode == Activity.RESULT_OK && data != null)
            handlePickImage(data);
    }

    @Override
    public void applyPermissions(long permissions) {
        int visibility;

        // Each tool is tied to one bit of permissions. When its bit is clear, the tool is set to
        // GONE.
        boolean thumbEnabled = WhiteboardAuth.
                check(permissions, 128L);
        visibility = thumbEnabled ? View.VISIBLE : View.GONE;
        thumbButton.setVisibility(visibility);

        boolean pagesEnabled = WhiteboardAuth.
                check(permissions, 32L);
        visibility = pagesEnabled ? View.VISIBLE : View.GONE;
        pagesView.setVisibility(visibility);
        // When a button is hidden, its open menu is closed too, so no menu is left floating.
        if (!pagesEnabled)
            setAddPageMenuVisible(false);

        boolean colorEnabled = WhiteboardAuth.
                check(permissions, 1L);
        visibility = colorEnabled ? View.VISIBLE : View.GONE;
        colorsView.setVisibility(visibility);
        if (!colorEnabled)
            setColorMenuVisible(false);

        boolean drawingEnabled = WhiteboardAuth.
                check(permissions, 2L);
        visibility = drawingEnabled ? View.VISIBLE : View.GONE;
        drawingsView.setVisibility(visibility);
        // Only the button's selected state is cleared here; presenter.setMode is not called when a
        // tool is withdrawn.
        if (!drawingEnabled) {
            drawingButton.setSelected(false);
            setDrawingMenuVisible(false);
        }

        boolean textEnabled = WhiteboardAuth.
                check(permissions, 4L);
        visibility = textEnabled ? View.VISIBLE : View.GONE;
        textButton.setVisibility(visibility);
        if (!textEnabled)
            textButton.setSelected(false);

        boolean eraseEnabled = WhiteboardAuth.
                check(permissions, 8L);
        visibility = eraseEnabled ? View.VISIBLE : View.GONE;
        eraseButton.setVisibility(visibility);
        if (!eraseEnabled)
            eraseButton.setSelected(false);

        boolean historyEnabled = WhiteboardAuth.
                check(permissions, 16L);
        // Undo and redo share one permission bit and appear or disappear together.
        visibility = historyEnabled ? View.VISIBLE : View.GONE;
        undoButton.setVisibility(visibility);
        redoButton.setVisibility(visibility);

        // Any positive permission value posts ShowMoreActionEvent. A value of zero does not.
        if (permissions > 0)
            RxBus.getDefault().post(new ShowMoreActionEvent());
    }

    @Override
    public void setUndoEnabled(boolean enabled) {
        // The presenter decides when history can be undone or redone; this method only mirrors
        // that onto the button.
        undoButton.setEnabled(enabled);
    }

    @Override
    public void setRedoEnabled(boolean enabled) {
        redoButton.setEnabled(enabled);
    }

    @Override
    public void showToast(String text) {
        // The toast is long and centered on screen, and it needs the fragment to be attached.
        Toast toast = Toast.makeText(callbackFragment.getActivity(), text,
                Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    @Override
    public void showInputDialog(String key, int mode, String text) {
        // The key is stored before the dialog opens so that onConfirm can send it back. The dialog
        // is created and given its listener only once, then reused.
        pendingInputKey = key;
        if (null == inputDialog) {
            inputDialog = new TextInputDialog(callbackFragment.getActivity());
            inputDialog.setListener(inputListener);
        }
        inputDialog.show(mode, text);
    }

    /**
     * Only confirmation has an effect. Text changes and cancel are ignored, so a cancelled edit
     * submits nothing.
     */
    private TextInputDialog.Listener inputListener =
            new TextInputDialog.Listener() {
                @Override
                public void onTextChanged(int mode, String text) {

                }

                @Override
                public void onCancel(int mode, String text) {

                }

                @Override
                public void onConfirm(int mode, String text) {
                    // The text goes back together with the key and mode of the showInputDialog
                    // call that opened the dialog.
                    presenter.submitText(pendingInputKey, text, mode);
                }
            };

    @Override
    public void setLoadingVisible(boolean visible) {
        // The dialog is created lazily and shown only if it is not already visible, so repeated
        // calls are harmless. Hiding before anything was shown does nothing.
        if (visible) {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(callbackFragment.getActivity());
            }

            if (!loadingDialog.isShowing())
                loadingDialog.show();
        } else {
            if (loadingDialog != null && loadingDialog.isShowing())
                loadingDialog.dismiss();
        }
    }

    /**
     * Each of the three menu buttons closes the other two menus and then toggles its own, so at
     * most one menu is open at a time. Every other tool closes all menus before acting.
     */
    private View.OnClickListener toolClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.lc_wbc_btn_add_page) {
                WhiteboardControlViewL.this.setColorMenuVisible(false);
                WhiteboardControlViewL.this.setDrawingMenuVisible(false);
                toggleAddPageMenu();
            } else if (id == R.id.lc_btn_color_select) {
                WhiteboardControlViewL.this.setAddPageMenuVisible(false);
                WhiteboardControlViewL.this.setDrawingMenuVisible(false);
                toggleColorMenu();
            } else if (id == R.id.lc_wbc_btn_drawing) {
                WhiteboardControlViewL.this.setAddPageMenuVisible(false);
                WhiteboardControlViewL.this.setColorMenuVisible(false);
                toggleDrawingMenu();
            } else {
                hideMenus(false);

                if (id == R.id.lc_wbc_btn_thumb)
                    showThumb();
                else if (id == R.id.lc_wbc_btn_text)
                    toggleTextTool();
                else if (id == R.id.lc_wbc_btn_erase)
                    toggleEraseTool();
                else if (id == R.id.lc_wbc_btn_undo)
                    presenter.undo();
                else if (id == R.id.lc_wbc_btn_redo)
                    presenter.redo();
            }
        }
    };

    private View.OnClickListener addPageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The add-page menu closes before the chosen action starts.
            WhiteboardControlViewL.this.setAddPageMenuVisible(false);

            int id = v.getId();
            if (id == R.id.lc_wbc_btn_add_page_blank)
                presenter.addBlankPage();
            else if (id == R.id.lc_wbc_btn_add_page_gallery)
                openGallery();
            else if (id == R.id.lc_wbc_btn_add_page_camera)
                openCamera();
        }
    };

    private View.OnClickListener colorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            WhiteboardControlViewL.this.setColorMenuVisible(false);

            // The tag is the boxed color int set in onViewCreated.
            int color = (int) v.getTag();
            selectColor(color);
        }
    };

    private View.OnClickListener drawingClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            WhiteboardControlViewL.this.setDrawingMenuVisible(false);

            // The tag is the boxed drawing type int set in onViewCreated.
            int type = (int) v.getTag();
            selectDrawingTool(type);
        }
    };
}
