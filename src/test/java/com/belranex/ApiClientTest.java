package com.belranex;

import static org.junit.Assert.assertEquals;

import com.belranex.api.UserApi;
import com.belranex.model.ApiResponse;
import com.belranex.model.User;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import retrofit2.Call;
import retrofit2.http.GET;

public class ApiClientTest {
    interface PlainApi {
        @GET("plain")
        Call<String> plain();
    }

    private final MockWebServer server = new MockWebServer();

    @Before
    public void start() throws Exception {
        server.start();
        System.setProperty("belranex.api.url", server.url("/v1/").toString());
    }

    @After
    public void stop() throws Exception {
        System.clearProperty("belranex.api.url");
        server.shutdown();
    }

    @Test
    public void readsTheEnvelopedUserAndPlainText() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"data\":{\"id\":42,\"phone\":\"5551234567\",\"is_enabled\":0}}"));
        server.enqueue(new MockResponse().setBody("not json {"));
        ApiClient client = new ApiClient();

        ApiResponse<User> body = client.createService(UserApi.class).getUser(42, "options").execute().body();
        assertEquals(Integer.valueOf(42), body.getAppUpdate().getUserId());
        assertEquals("/v1/users/42?include=options", server.takeRequest().getPath());

        assertEquals("not json {", client.createService(PlainApi.class).plain().execute().body());
    }
}
