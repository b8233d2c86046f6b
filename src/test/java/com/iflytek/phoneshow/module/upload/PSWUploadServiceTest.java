/*
 * Runs PSWUploadService end to end against a StubServer proxy. The test first resets the
 * UserManager and DiyManager singletons and the cached shared-preference instances. It then signs
 * a user in through the login dialog, saves two DIY works and hands both to the service through
 * its binder. A broadcast receiver records each upload.error or upload.finish action with the item
 * name, in arrival order. This lets the test check that the work with a missing file fails first,
 * while the other is uploaded, stored on the server with two files, and removed from the upload
 * queue and the local DIY list.
 */
package com.iflytek.phoneshow.module.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.alibaba.fastjson.JSONObject;
import com.daimajia.slider.library.image.FrescoUtils;
import com.facebook.soloader.SoLoader;
import com.iflytek.multiprocess.MultiprocessSharedPreferences;
import com.iflytek.phoneshow.diy.PhoneShowDiyPicActivityTest;
import com.iflytek.phoneshow.module.user.UserManager;
import com.iflytek.phoneshow.netshow.NetShowBean;
import com.iflytek.phoneshow.service.IPhoneShowWorkUploadService;
import com.iflytek.phoneshow.upload.DiyManager;
import com.iflytek.phoneshow.user.UserLogic;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

/**
 * Background upload of DIY works against the replacement server: queued works go up one after
 * another, file by file, and are registered; a work whose files are gone is dropped with an error.
 */
@RunWith(RobolectricTestRunner.class)
public class PSWUploadServiceTest {
    /**
     * Holds both the server's folder and the works' picture files.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tearDown() {
        StubServer.stopProxy();
    }

    @Test
    public void uploadsQueuedWorksAndDropsOneWhoseFilesAreGone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Singletons and cached preference instances are cleared so that state from earlier tests
        // in the same process cannot reach this one.
        ReflectionHelpers.setStaticField(UserManager.class, "instance", null);
        ReflectionHelpers.setStaticField(DiyManager.class, "mInstance", null);
        ReflectionHelpers.<Map<?, ?>>getStaticField(MultiprocessSharedPreferences.class, "instances").clear();
        SoLoader.setInTestMode();
        FrescoUtils.init(app);
        File serverDir = tmp.newFolder("server");
        StubServer.startAsProxy(serverDir, 0);
        // The login dialog is opened on a bare Activity and then completed by
        // PhoneShowDiyPicActivityTest.login for this number.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        new UserLogic(screen, "1008").showLoginDlg();
        PhoneShowDiyPicActivityTest.login(screen, "13800000003");

        // Lost points into a folder that is never created, so work() skips writing its file and
        // the file stays missing; Sea's two files come from newFile, so they exist and get
        // written.
        NetShowBean lost = work("Lost", new File(tmp.getRoot(), "lost/a.jpg"));
        NetShowBean sea = work("Sea", tmp.newFile("sea1.jpg"), tmp.newFile("sea2.jpg"));
        DiyManager.getInstance(app).savaDiyItem(lost);
        DiyManager.getInstance(app).savaDiyItem(sea);
        final List<String> events = new ArrayList<String>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                NetShowUploadItem item = intent.getParcelableExtra("item");
                events.add(intent.getAction() + " " + item.name);
            }
        }, new IntentFilter("upload.error") {{ addAction("upload.finish"); }});

        // The DIY screens hand works to the service through its binder.
        IPhoneShowWorkUploadService service = IPhoneShowWorkUploadService.Stub.asInterface(
                Robolectric.buildService(PSWUploadService.class).create().get().onBind(null));
        // Each new work gets RET_OK; handing Sea in again gets RET_EXISTS_OR_NOT_EXISTS, and the
        // exact event list checked later shows Sea was not uploaded twice.
        assertEquals(PSWUploadService.RET_OK, PSWUploadService.addUploadItem(service, lost));
        assertEquals(PSWUploadService.RET_OK, PSWUploadService.addUploadItem(service, sea));
        assertEquals(PSWUploadService.RET_EXISTS_OR_NOT_EXISTS, PSWUploadService.addUploadItem(service, sea));
        // Sea was queued after Lost, so waiting for Sea's finish also covers Lost's error.
        PhoneShowDiyPicActivityTest.await(() -> events.contains("upload.finish Sea"));

        // Comparing with the exact list checks both the order and that each work produced exactly
        // one event.
        assertEquals(Arrays.asList("upload.error Lost", "upload.finish Sea"), events);
        assertTrue(service.getUploadList().isEmpty());
        JSONObject stored = PhoneShowDiyPicActivityTest.serverWork(serverDir, "13800000003");
        assertEquals("Sea", stored.getString("name"));
        // 2 is the number of Sea's files that the server is expected to hold.
        PhoneShowDiyPicActivityTest.assertStored(serverDir, stored, 2);
        assertTrue(DiyManager.getInstance(app).getDiyInfoList().isEmpty());
    }

    /** A saved DIY picture work of the given files. */
    private static NetShowBean work(String name, File... files) throws Exception {
        List<String> paths = new ArrayList<String>();
        for (File f : files) {
            if (f.exists()) {
                Files.write(f.toPath(), new byte[]{(byte) 0xff, (byte) 0xd8, 1, 2, 3});
            }
            paths.add(f.getPath());
        }
        NetShowBean bean = new NetShowBean();
        bean.name = name;
        bean.uuid = String.valueOf(name.hashCode());
        bean.resType = "2";
        bean.poster = paths.get(0);
        bean.fileName = NetShowBean.buildFileName(paths);
        return bean;
    }
}
