package com.im.util.image;

public interface GetPictureBack {
	/** The picture taken or chosen, as a local file path. */
	void getBack(String localFilePath);
}
