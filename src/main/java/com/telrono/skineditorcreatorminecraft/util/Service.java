package com.telrono.skineditorcreatorminecraft.util;

import com.telrono.skineditorcreatorminecraft.model.ServerSkinResult;
import com.telrono.skineditorcreatorminecraft.model.UploadImageResult;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;

/**
 * The app's server, relative to ApiConfig.baseUrl.
 */
public interface Service {

	/**
	 * A skin list by name: "daily", "new", "hot" or "popular".
	 */
	@GET("list/{name}")
	Call<ServerSkinResult> listSkins(@Path("name") String name);

	@Multipart
	@POST("upload")
	Call<UploadImageResult> uploadImage(@Part("description") RequestBody description,
			@Part MultipartBody.Part image);
}
