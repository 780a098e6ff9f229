package com.samsung.android.sdk.composer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.samsung.android.sdk.composer.SpenWritingControl.CommandType;
import com.samsung.android.sdk.composer.document.SpenSDoc;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SpenWritingControlTest {
    private static final String PENCIL = "com.samsung.android.sdk.pen.pen.preload.Pencil";
    private static final int RED = 0xFFF44336;

    private Activity mActivity;
    private RelativeLayout mRoot;
    private SpenSDoc mDoc;

    @Before
    public void setUp() throws Exception {
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        mRoot = new RelativeLayout(mActivity);
        mActivity.setContentView(mRoot);
        mDoc = new SpenSDoc(mActivity, new File(mActivity.getFilesDir(), "note.sdoc").getPath(), null, null);
    }

    private SpenWritingControl newControl() {
        SpenComposerView view = new SpenComposerView(mActivity);
        mRoot.addView(view, new RelativeLayout.LayoutParams(480, 800));
        view.setSettingContainer(mRoot);
        view.setDocument(mDoc);
        ShadowLooper.idleMainLooper();
        return view.getWritingControl();
    }

    @Test
    public void penEraserAndSelectionSettingsOutliveTheirManager() {
        SpenWritingControl control = newControl();
        control.command(CommandType.setPenType, PENCIL);
        control.command(CommandType.setPenColor, RED);
        control.command(CommandType.setEraserType, 1);
        control.command(CommandType.setSelectionType, 1);
        assertEquals(PENCIL, control.command(CommandType.getCurrentPenType, null));

        SpenWritingControl next = newControl();
        assertEquals(PENCIL, next.command(CommandType.getCurrentPenType, null));
        assertEquals(RED, next.command(CommandType.getCurrentPenColor, null));
        assertEquals(1, next.command(CommandType.getEraserType, null));
        assertEquals(1, next.command(CommandType.getSelectionType, null));
    }

    @Test
    public void modesAndSettingViewsFollowTheCommands() {
        SpenWritingControl control = newControl();
        assertEquals(true, control.command(CommandType.isPenMode, null));
        control.command(CommandType.setEraserMode, null);
        assertEquals(true, control.command(CommandType.isEraserMode, null));
        assertEquals(false, control.command(CommandType.isPenMode, null));
        control.command(CommandType.setSelectionMode, null);
        assertEquals(true, control.command(CommandType.isSelectionMode, null));

        // opening one setting view closes the others, and opening it again closes it
        control.command(CommandType.openPenSetting, null);
        assertEquals(true, control.command(CommandType.isPenSettingOpened, null));
        control.command(CommandType.openEraserSetting, null);
        assertEquals(true, control.command(CommandType.isEraserSettingOpened, null));
        assertEquals(false, control.command(CommandType.isPenSettingOpened, null));
        control.command(CommandType.openEraserSetting, null);
        assertEquals(false, control.command(CommandType.isEraserSettingOpened, null));
        control.command(CommandType.openSelectionSetting, null);
        control.command(CommandType.closeSelectionSetting, null);
        assertEquals(false, control.command(CommandType.isSelectionSettingOpened, null));
    }
}
