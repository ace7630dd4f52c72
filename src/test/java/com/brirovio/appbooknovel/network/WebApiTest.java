/*
 * Exercises WebApi against the stub server that Host.startStub puts behind Java's HTTP proxy. Each
 * test writes a fresh properties file that maps notice ids to answer bodies, and starts on a
 * connected Wi-Fi network. stub.history lists the requests it logs, in order. The checks cover the
 * parsed notice, the two history posts, the JSON error on a bad answer and the network check that
 * blocks every call.
 */
package com.brirovio.appbooknovel.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.weldaro.Host;
import com.weldaro.data.NoticeData;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class WebApiTest {
	/**
	 * The shadowed ConnectivityManager is what WebApi.NetCheck reads, so network() changes what
	 * the calls see.
	 */
	Context context = RuntimeEnvironment.getApplication();
	ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	StubServer stub;

	@Before
	public void setUp() throws Exception {
		// The key "weldaro" maps to a valid notice, while "broken" maps to an HTML body that is
		// not JSON.
		File notices = File.createTempFile("notices", ".properties");
		Files.write(notices.toPath(), ("weldaro = {\"status\":true,\"msg\":\"m\",\"view\":\"Y\",\"notice_url\":\"http://www.books.example/notice/weldaro.png\"}\n"
				+ "broken = <html>server error</html>\n").getBytes("UTF-8"));
		stub = Host.startStub(notices);
		network(ConnectivityManager.TYPE_WIFI);
	}

	@After
	public void tearDown() {
		// Stopping also clears the proxy properties so they do not leak into later tests.
		Host.stopStub(stub);
	}

	private void network(int type) {
		// A negative type sets no active network, which reads as disconnected.
		shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				type, 0, true, NetworkInfo.State.CONNECTED));
	}

	@Test
	public void callsReachTheServer() throws Exception {
		ApiResult notice = WebApi.get_notice(context, "weldaro");
		assertEquals(ApiResult.ERR_NONE, notice.error_code);
		NoticeData data = (NoticeData) notice.mObj1;
		assertEquals(true, data.status);
		assertEquals("m", data.msg);
		assertEquals("http://www.books.example/notice/weldaro.png", data.notice_url);

		assertEquals(ApiResult.ERR_NONE, WebApi.c_notice_insert_history(context, "weldaro").error_code);
		assertEquals(ApiResult.SUCCESS, WebApi.insert_connect_history(context).sResult1);
		// Only the two history posts are logged, with the notice id after the path; the get_notice
		// call leaves no entry.
		assertEquals("[c_notice2/insert_history weldaro, c_user2/insert_connect_history]", stub.history.toString());
	}

	@Test
	public void emptyOrNonJsonAnswerIsJsonError() throws Exception {
		// The id "nobody" has no key in the file, and that empty answer gives the same JSON error
		// as the HTML body.
		assertEquals(ApiResult.ERR_JOSN, WebApi.get_notice(context, "nobody").error_code);
		ApiResult broken = WebApi.get_notice(context, "broken");
		assertEquals(ApiResult.ERR_JOSN, broken.error_code);
		assertNull(broken.mObj1);
	}

	@Test
	public void netCheckTellsNetworksApartAndNoNetworkCallsNothing() throws Exception {
		assertEquals(WebApi.NetCheck.NETWORK_CONNECTED_WIFI, WebApi.NetCheck.NetStateCheck(context));
		network(ConnectivityManager.TYPE_MOBILE);
		assertEquals(WebApi.NetCheck.NETWORK_CONNECTED_3G, WebApi.NetCheck.NetStateCheck(context));
		network(-1);
		assertEquals(WebApi.NetCheck.NETWORK_DISCONNECTED, WebApi.NetCheck.NetStateCheck(context));

		// Without a network each call returns ERR_DISCONNECT_NETWORK before any request, so the
		// stub logs nothing.
		assertEquals(ApiResult.ERR_DISCONNECT_NETWORK, WebApi.get_notice(context, "weldaro").error_code);
		assertEquals(ApiResult.ERR_DISCONNECT_NETWORK, WebApi.c_notice_insert_history(context, "weldaro").error_code);
		assertEquals(ApiResult.ERR_DISCONNECT_NETWORK, WebApi.insert_connect_history(context).error_code);
		assertEquals(0, stub.history.size());
	}
}
