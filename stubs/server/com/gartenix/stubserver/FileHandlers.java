package com.gartenix.stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * UploadFiles: a multipart POST to /api with one file part per file. Each is kept in memory and
 * served at GET /uploadfiles/{path}. Answer q.ids = [id, ...], q.files = [{"file":{"id","path"}}].
 */
public class FileHandlers {
	private final SchoolServer server;

	public FileHandlers(SchoolServer server) {
		this.server = server;
	}

	public void register() {
		server.register("UploadFiles", true, new ApiHandler() {
			@Override
			public JSONObject handle(ApiCall call) throws ApiException, JSONException {
				return uploadFiles(call);
			}
		});
	}

	JSONObject uploadFiles(ApiCall call) throws ApiException, JSONException {
		if (call.files.isEmpty()) {
			throw new ApiException(ApiException.NO_FILES, "请选择要上传的文件");
		}
		JSONArray ids = new JSONArray();
		List<JSONObject> files = new ArrayList<JSONObject>();
		for (Multipart.Part part : call.files) {
			String name = part.filename.isEmpty() ? part.name : part.filename;
			if (name != null && name.startsWith("/")) {
				name = name.substring(1);
			}
			UploadStore.StoredFile stored = server.uploads().add(name, part.contentType, part.data);
			ids.put(stored.id);
			files.add(new JSONObject().put("id", stored.id).put("path", stored.path));
		}
		return new JSONObject().put("ids", ids).put("files", Json.wrapList("files", files));
	}
}
