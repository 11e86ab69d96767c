/*
 * Android service that, when created, records the bar id, opens a MINA connection to the print
 * server and starts the sync printing task. The connector encodes outgoing messages with
 * FrameEncoder and decodes incoming ones as length-prefixed UTF-8 strings, with a keep-alive
 * filter and HeartBeatHandler on the same chain. Once the connect attempt settles, the session is
 * handed to SessionManager if connected, and the status and heart-beat tasks are then scheduled on
 * the shared PRINT_THREAD executor either way. The sync printing task is configured from string
 * resources and started without waiting for the connection.
 */
package com.nortalor.client;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;

import com.nortalor.R;
import com.nortalor.manager.PrintConstent;
import com.nortalor.manager.SessionManager;
import com.nortalor.print.PrintTimerTask;
import com.nortalor.thread.HeartBeatThread;
import com.nortalor.thread.PrintStatusThread;

import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.util.concurrent.TimeUnit;

import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.future.IoFutureListener;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.prefixedstring.PrefixedStringDecoder;
import org.apache.mina.filter.keepalive.KeepAliveFilter;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

/**
 * Connects to the bar's print server, schedules the printer status and heart beat threads, and
 * starts the sync printing.
 */
public class PrintClientService extends Service {

    private final String TAG = "PrintClientService";

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before connecting: the first request the server receives carries this value as
        // barId.
        PrintConstent.BAR_ID = getString(R.string.bar_id);

        NioSocketConnector connector = new NioSocketConnector();
        // The decoder reads a 4-byte length prefix and then that many UTF-8 bytes, refusing any
        // frame longer than 1024 * 1024 = 1,048,576 bytes.
        connector.getFilterChain().addLast("codec", new ProtocolCodecFilter(new FrameEncoder(),
                new PrefixedStringDecoder(Charset.forName("UTF-8"), 4, 1024 * 1024)));
        connector.getFilterChain().addLast("heartBeat", new KeepAliveFilter(new HeartBeatMessageFactory()));
        connector.setHandler(new HeartBeatHandler(this));
        String host = getString(R.string.server_host);
        int port = getResources().getInteger(R.integer.server_port);
        // The connect is asynchronous, so onCreate goes on to start the sync printing task below
        // before this listener runs.
        connector.connect(new InetSocketAddress(host, port)).addListener(new IoFutureListener<ConnectFuture>() {
            @Override
            public void operationComplete(ConnectFuture future) {
                // On failure no session is stored, so SessionManager logs and drops every write,
                // yet the tasks below are still scheduled.
                if (future.isConnected()) {
                    SessionManager.getInstance().setSession(future.getSession());
                } else {
                    Log.e(TAG, "print server " + host + ":" + port + " not reached: " + future.getException());
                }
                // Status task first after 1 s, heart beat first after 60 s; with fixed delay, each
                // next run starts 30 s or 60 s after the previous run ends, not after it starts.
                PrintConstent.PRINT_THREAD.scheduleWithFixedDelay(new PrintStatusThread(), 1, 30, TimeUnit.SECONDS);
                PrintConstent.PRINT_THREAD.scheduleWithFixedDelay(new HeartBeatThread(), 60, 60, TimeUnit.SECONDS);
            }
        });

        // Stays empty when the package lookup fails, and that empty string is passed on to the
        // timer task.
        String versionName = "";
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, e.toString());
        }
        PrintTimerTask printTimerTask = new PrintTimerTask();
        // The first argument is the device's ANDROID_ID; PrintTimerTaskTest shows that argument
        // sent to the delete service as printId.
        printTimerTask.setParameters(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID),
                getString(R.string.shop_guid), getString(R.string.get_print_sync_info_url),
                getString(R.string.finish_printing_logical_delete_url), getString(R.string.query_master_service_url),
                getString(R.string.set_master_service_url), versionName, getString(R.string.is_pad));
        printTimerTask.startPrintTimerTask();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }
}
