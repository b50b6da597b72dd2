package cn.selrilor.sdk.model;

/**
 * 登录页面广告的响应数据
 */
public class LoginAdv {
	private int Size;					//图片的大小
	private String Image;				//图片的远程url
	/**
	 * Stays null until setImagePath is called.
	 */
	private String LocalImagePath = null;	//图片本地保存的路劲
	private int TextId;					//对应广告图片的跳转文章
	private int DownId;					//对应广告图片的跳转地址
	/**
	 * 获取文章Id
	 * @return
	 */
	public int getTextId(){
		return TextId;
	}
	/**
	 * 获取跳转地址Id
	 * @return
	 */
	public int getDownId(){
		return DownId;
	}
	/**
	 * 获取图片大小
	 * @return
	 */
	public int getImageSize(){
		return Size;
	}
	/**
	 * 获取图片的远程url，空字符串视为null
	 * @return
	 */
	public String getImage(){
		// An empty url is replaced by null in the field itself, so later calls and callers need
		// only a null check.
		if(this.Image != null && this.Image.equals("")){
			this.Image = null;
		}
		return this.Image;
	}
	/**
	 * 设置图片本地存储路劲
	 * @param path
	 */
	public void setImagePath(String path){
		this.LocalImagePath = path;
	}
	/**
	 * 获取图片本地存储路劲
	 * @return
	 */
	public String getImagePath(){
		return this.LocalImagePath;
	}
}
