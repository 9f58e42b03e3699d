/*
 * Declares the app's HTTP endpoints as a Retrofit interface. Retrofit turns each method into a
 * request whose relative path ends with the fixed segments YOUR_API_TOKEN/YOUR_APP_KEY/, and it
 * decodes the reply into the declared entity type using the converter set on the Retrofit builder.
 * Each returned Call sends nothing until execute() or enqueue() is called, and a Call can be run
 * only once. Read endpoints use GET with arguments in the path. Writes mostly use POST with form
 * fields, and uploads use multipart.
 */
package com.selvatra.hdwallpaper.api;

import com.selvatra.hdwallpaper.entity.ApiResponse;
import com.selvatra.hdwallpaper.entity.Category;
import com.selvatra.hdwallpaper.entity.Color;
import com.selvatra.hdwallpaper.entity.Comment;
import com.selvatra.hdwallpaper.entity.Section;
import com.selvatra.hdwallpaper.entity.Slide;
import com.selvatra.hdwallpaper.entity.User;
import com.selvatra.hdwallpaper.entity.Wallpaper;

import java.util.List;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;

/**
 * The paths have no leading slash, so Retrofit resolves them against the base URL's path, which
 * must end with "/".
 */
public interface apiRest {

    // Category

    @Headers("User-Agent: Mozilla/5.0")
    @GET("category/all/YOUR_API_TOKEN/YOUR_APP_KEY/")
    Call<List<Category>> categoryAll();

    /**
     * Path arguments are required: Retrofit rejects a null id with IllegalArgumentException
     * instead of building a URL.
     */
    @Headers("User-Agent: Mozilla/5.0")
    @GET("category/list/{id}/YOUR_API_TOKEN/YOUR_APP_KEY/")
    Call<List<Category>> categoryList(@Path("id") Integer id);

    @Headers("User-Agent: Mozilla/5.0")
    @GET("category/by/{id}/YOUR_API_TOKEN/YOUR_APP_KEY/")
    Call<List<Category>> CategoriesBy(@Path("id") Integer id);

    @Headers("User-Agent: Mozilla/5.0")
    @GET("category/popular/YOUR_API_TOKEN/YOUR_APP_KEY/")
    Call<List<Category>> categoryPopular();

    // Wallpaper

    @Headers("User-Agent: Mozilla/5.0")
    @GET("wallpaper/all/{order}/{page}/YOUR_API_TOKEN/YOUR_APP_KEY/")
    Call<List<Wallpaper>> wallpaperAll(@Path("order") String order, @Path("page") Integer page);

    /**
     * The second argument fills the {user} segment even though the Java parameter is named id, so
     * the URL order is page then user. For example, (2, 15) gives wallpaper/by/follow/2/15/.
     */
    @Headers("User-Agent: Mozilla/5.0")
    @GET("wallpaper/by/follow/{page}/{user}/YOUR_API_TOKEN/YOUR_APP_KEY/")
    Call<List<Wallpaper>> followWallpaper(@Path("page") Integer page, @Path("user") Integer id);

    /**
     * The page comes before the category id, so wallpaperByCategory(3, 7) requests
     * wallpaper/category/3/7/. Swapping the arguments still compiles, because both are Integer.
     */
    @Headers("User-Agent: Mozilla/5.0")
    @GET("wallpaper/category/{page}/{category}/YOUR_API_TOKEN/YOUR_APP_KEY/")
    Call<List<Wallpaper>> wallpaperByCategory(@Path("page") Integer page, @Path("category") Integer id);

    @Headers("User-Agent: Mozilla/5.0")
    @GET("wallpaper/color/{page}/{color}/YOUR_API_TOKEN/YOUR_APP_KEY/")
    Call<List<Wallpaper>> wallpaperByColor(@Path("page") Integer page, @Path("color") Integer id);

    @Headers("User-Agent: Mozilla/5.0")
    @GET("wallpaper/user/{page}/{user}/YOUR_API_TOKEN/YOUR_APP_KEY/")
    Call<List<Wallpaper>> wallpaperByUser(@Path("page") Integer page, @Path("user") Integer id);

    @Headers("User-Agent: Mozilla/5.0")
    @GET("wallpaper/me/{page}/{user}/YOUR_API_TOKEN/YOUR_APP_KEY/")
    Call<List<Wallpaper>> wallpaperByMe(@Path("page") Integer page, @Path("user") Integer id);

    /**
     * The query goes into the path and Retrofit URL-encodes it. "red car" becomes red%20car, and a
     * "/" in the query is sent as %2F, so it cannot split the path.
     */
    @Headers("User-Agent: Mozilla/5.0")
    @GET("wallpaper/query/{page}/{query}/YOUR_API_TOKEN/YOUR_APP_KEY/")
    Call<List<Wallpaper>> wallpaperBysearch(@Path("page") Integer page, @Path("query") String query);

    /**
     * The id is sent as a form field in the POST body, not in the path. The reply body is decoded
     * straight into an Integer.
     */
    @Headers("User-Agent: Mozilla/5.0")
    @FormUrlEncoded
    @POST("wallpaper/add/download/YOUR_API_TOKEN/YOUR_APP_KEY/")
    Call<Integer> addDownload(@Field("id") Integer id);

    /**
     * The id is typed String here, while most other wallpaper ids in this interface are Integer.
     */
    @Headers("User-Agent: Mozilla/5.0")
    @GET("wallpaper/add/set/{id}/YOUR_API_TOKEN/YOUR_APP_KEY/")
    Call<ApiResponse> setWallpaper(@Path("id") String id);

    // System

    @GET("slide/all/YOUR_API_TOKEN/YOUR_APP_KEY/")
    @Headers("User-Agent: Android")
    Call<List<Slide>> slideAll();

    /**
     * The app passes its version code in the path, and the answer comes back as a generic
     * ApiResponse.
     */
    @GET("version/check/{code}/YOUR_API_TOKEN/YOUR_APP_KEY/")
    @Headers("User-Agent: Mozilla/5.0")
    Call<ApiResponse> check(@Path("code") Integer code);

    /**
     * The device token is path-encoded, so any characters in it that are not allowed in a URL are
     * percent-escaped.
     */
    @Headers("User-Agent: Mozilla/5.0")
    @GET("device/{tkn}/YOUR_API_TOKEN/YOUR_APP_KEY/")
    Call<ApiResponse> addDevice(@Path("tkn") String token);

    @Headers("User-Agent: Mozilla/5.0")
    @GET("color/list/YOUR_API_TOKEN/YOUR_APP_KEY/")
    Call<List<Color>> ColorList();

    @Headers("User-Agent: Mozilla/5.0")
    @GET("Color/by/{id}/YOUR_API_TOKEN/YOUR_APP_KEY/")
    Call<List<Color>> ColorsBy(@Path("id") Integer id);

    @Headers("User-Agent: Mozilla/5.0")
    @FormUrlEncoded
    @POST("report/add/YOUR_API_TOKEN/YOUR_APP_KEY/")
    Call<ApiResponse> addReport(@Field("wallpaper") Integer wallpaper, @Field("message") String message);

        @Headers("User-Agent: Mozilla/5.0")
    @FormUrlEncoded
    @POST("support/add/YOUR_API_TOKEN/YOUR_APP_KEY/")
    Call<ApiResponse> addSupport(@Field("email") String email, @Field("name") String name, @Field("message") String message);

    // Comment

    @Headers("User-Agent: Mozilla/5.0")
    @FormUrlEncoded
    @POST("comment/add/YOUR_API_TOKEN/YOUR_APP_KEY/")
    Call<ApiResponse> addComment(@Field("user") String user, @Field("id") Integer wallpaper, @Field("comment") String comment);

        /**
         * Comments are fetched by wallpaper id, while addComment above posts the user as a String
         * field.
         */
        @Headers("User-Agent: Mozilla/5.0")
    @GET("comment/list/{id}/YOUR_API_TOKEN/YOUR_APP_KEY/")
    Call<List<Comment>> getComments(@Path("id") Integer id);

    // Rate

    @Headers("User-Agent: Mozilla/5.0")
    @GET("rate/add/{user}/{wallpaper}/{value}/YOUR_API_TOKEN/YOUR_APP_KEY/")
    Call<ApiResponse> addRate(@Path("user") String user, @Path("wallpaper") Integer wallpaper, @Path("value") float value);

    /**
     * Unlike getRate, addRate above puts its float value in the path as String.valueOf gives it,
     * so 4.5f is sent as 4.5 and 3f as 3.0.
     */
    @Headers("User-Agent: Mozilla/5.0")
    @GET("rate/get/{user}/{wallpaper}/YOUR_API_TOKEN/YOUR_APP_KEY/")
    Call<ApiResponse> getRate(@Path("user") String user, @Path("wallpaper") Integer wallpaper);

    // user

    @Headers("User-Agent: Mozilla/5.0")
    @FormUrlEncoded
    @POST("user/register/YOUR_API_TOKEN/YOUR_APP_KEY/")
    Call<ApiResponse> register(@Field("name") String name, @Field("username") String username, @Field("password") String password, @Field("type") String type, @Field("image") String image);

    /**
     * Both the user id and the key travel in the URL path, not in a request body.
     */
    @Headers("User-Agent: Mozilla/5.0")
    @GET("user/check/{id}/{key}/YOUR_API_TOKEN/YOUR_APP_KEY/")
    Call<ApiResponse> checkUser(@Path("id") String id, @Path("key") String key);

    /**
     * The first argument fills {user}, the profile being requested, and the second fills {me}, the
     * caller.
     */
    @Headers("User-Agent: Mozilla/5.0")
    @GET("user/get/{user}/{me}/YOUR_API_TOKEN/YOUR_APP_KEY/")
    Call<ApiResponse> getUser(@Path("user") Integer id, @Path("me") Integer me);

    /**
     * Sends the user id, key and new token as form fields. A null token field would be dropped
     * from the body.
     */
    @Headers("User-Agent: Mozilla/5.0")
    @FormUrlEncoded
    @POST("user/token/YOUR_API_TOKEN/YOUR_APP_KEY/")
    Call<ApiResponse> editToken(@Field("user") Integer id, @Field("key") String key, @Field("token_f") String token);

    @Headers("User-Agent: Mozilla/5.0")
    @GET("user/followers/{user}/YOUR_API_TOKEN/YOUR_APP_KEY/")
    Call<List<User>> getFollowers(@Path("user") Integer id);

    @Headers("User-Agent: Mozilla/5.0")
    @GET("user/followings/{user}/YOUR_API_TOKEN/YOUR_APP_KEY/")
    Call<List<User>> getFollowing(@Path("user") Integer id);

    @Headers("User-Agent: Mozilla/5.0")
    @GET("user/followingstop/{user}/YOUR_API_TOKEN/YOUR_APP_KEY/")
    Call<List<User>> getFollowingTop(@Path("user") Integer id);

    /**
     * The {user} segment takes id and {follower} takes follower, followed by the key, so the
     * argument order decides who follows whom.
     */
    @Headers("User-Agent: Mozilla/5.0")
    @GET("user/follow/{user}/{follower}/{key}/YOUR_API_TOKEN/YOUR_APP_KEY/")
    Call<ApiResponse> follow(@Path("user") Integer id, @Path("follower") Integer follower, @Path("key") String key);

    /**
     * The image part carries its own name and headers, as an unnamed MultipartBody.Part must. The
     * String parts are encoded by the configured converter. colors and categories are each sent as
     * a single string.
     */
    @Headers("User-Agent: Mozilla/5.0")
    @Multipart
    @POST("wallpaper/upload/YOUR_API_TOKEN/YOUR_APP_KEY/")
    Call<ApiResponse> uploadWallpaper(
            @Part MultipartBody.Part image,
            @Part("id") String user,
            @Part("key") String key,
            @Part("title") String title,
            @Part("colors") String colors,
            @Part("categories") String categories);

    /**
     * Like slideAll, this lists the annotations in the order GET then Headers, which does not
     * change the request.
     */
    @GET("section/list/YOUR_API_TOKEN/YOUR_APP_KEY/")
    @Headers("User-Agent: Mozilla/5.0")
    Call<List<Section>> SectionList();
}
