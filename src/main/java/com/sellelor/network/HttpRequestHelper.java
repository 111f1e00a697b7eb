/*
 * Builds one Retrofit service of type T and the OkHttp client behind it. Builder collects a
 * Config, base URL, service interface and optional ConverterAdapter. build passes them to the
 * private constructor, which wires RxJava call adapting, the client and a converter chosen by the
 * adapter's type, then creates the service proxy that getService returns. The client gets logging,
 * retry, URL parameter and user agent interceptors plus a persistent cookie jar only when a Config
 * is given.
 */
package com.sellelor.network;

import com.sellelor.network.converter.gson.GsonConverterFactory;
import com.sellelor.network.converter.string.ToStringConverterFactory;
import com.sellelor.network.cookie.ClearableCookieJar;
import com.sellelor.network.cookie.PersistentCookieJar;
import com.sellelor.network.cookie.cache.SetCookieCache;
import com.sellelor.network.cookie.persistence.GnetSharedPrefsCookiePersistor;
import com.sellelor.network.interceptor.LoggingInterceptor;
import com.sellelor.network.interceptor.RetryInterceptor;
import com.sellelor.network.interceptor.URLParaInterceptor;
import com.sellelor.network.interceptor.UserAgentInterceptor;
import com.google.gson.Gson;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

public class HttpRequestHelper<T> {

    public static final int RETROFIT_VERSION = 2;

    private Config config;

    private T serviceClass;

    /**
     * Setters return the raw Builder type, so the chain keeps working but loses the T parameter
     * until build.
     */
    public static final class Builder<T> {

        private Config config;

        private String baseUrl;

        private Class<T> serviceClass;

        private ConverterAdapter adapter;

        public Builder config(Config config) {
            this.config = config;
            return this;
        }

        public Builder baseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        public Builder setConverterAdapter(ConverterAdapter converterAdapter){
            this.adapter = converterAdapter;
            return this;
        }

        public Builder sericeClass(Class<T> serviceClass) {
            this.serviceClass = serviceClass;
            return this;
        }

        /**
         * Retrofit throws here if baseUrl is null, and also if it does not end in "/".
         */
        public HttpRequestHelper<T> build() {
            return new HttpRequestHelper<T>(config, baseUrl, serviceClass, adapter);
        }
    }

    private HttpRequestHelper() {
    }

    private HttpRequestHelper(Config config) {
        this.config = config;
    }

    private HttpRequestHelper(Config config, String baseUrl, Class<T> serviceClass, ConverterAdapter converterAdapter) {
        this.config = config;
        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        retrofitBuilder.baseUrl(baseUrl)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(okHttpClient(config));
        // A null adapter and an unknown type both fall back to plain Gson. TYPE_JOIN_CONF_GSON
        // passes the adapter on to the Gson factory, and TYPE_STRING uses the string converter.
        if (converterAdapter != null) {
            if (converterAdapter.getConverterType() == ConverterAdapter.TYPE_JOIN_CONF_GSON) {
                retrofitBuilder.addConverterFactory(GsonConverterFactory.create(new Gson(), converterAdapter));
            } else if (converterAdapter.getConverterType() == ConverterAdapter.TYPE_STRING) {
                retrofitBuilder.addConverterFactory(ToStringConverterFactory.create());
            } else {
                retrofitBuilder.addConverterFactory(GsonConverterFactory.create());
            }
        } else {
            retrofitBuilder.addConverterFactory(GsonConverterFactory.create());
        }

        Retrofit retrofit = retrofitBuilder.build();
        // retrofit.create needs an interface and returns a proxy of it; the field keeps that
        // proxy, not a Class object.
        this.serviceClass = retrofit.create(serviceClass);
    }

    private OkHttpClient okHttpClient(Config config) {
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        // With a null config the client has no interceptors or cookie jar, only the timeouts
        // below.
        if (config != null) {
            LoggingInterceptor loggingInterceptor = new LoggingInterceptor(config.getLogger());
            loggingInterceptor.setLevel(LoggingInterceptor.Level.BODY);
            ClearableCookieJar cookieJar =
                    new PersistentCookieJar(new SetCookieCache(), new GnetSharedPrefsCookiePersistor(config.getContext()));
            // OkHttp runs application interceptors in the order they are added: logging first,
            // then retry, then URL parameters, then user agent, each one wrapping the ones after
            // it.
            clientBuilder.addInterceptor(loggingInterceptor).addInterceptor(new RetryInterceptor())
                    .addInterceptor(new URLParaInterceptor(config.getAppKey()))
                    .addInterceptor(new UserAgentInterceptor(config.getAppVersion()))
                    .cookieJar(cookieJar);
        }
        // These timeouts apply with or without a config: reads and writes may take two minutes,
        // while connecting fails after five seconds.
        clientBuilder.readTimeout(2, TimeUnit.MINUTES)
                .connectTimeout(5, TimeUnit.SECONDS)
                .writeTimeout(2, TimeUnit.MINUTES);
        return clientBuilder.build();
    }

    public Config getConfig() {
        return config;
    }


    /**
     * Returns the Retrofit proxy built in the constructor; each call on it issues a request
     * through the configured client.
     */
    public T getService() {
        return this.serviceClass;
    }
}
