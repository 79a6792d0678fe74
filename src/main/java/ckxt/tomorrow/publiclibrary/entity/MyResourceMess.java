package ckxt.tomorrow.publiclibrary.entity;

/**
 * Plain holder with no validation. Fields are public, so setters and direct writes are
 * interchangeable, and setters accept null.
 */
public class MyResourceMess {
	public String id;
	public String name;
	public String status;
	public String type;
	public String url;
	
	public void setId(String num){
		this.id = num;
	}
	public String getId(){
		return id;
	}
	
	public void setName(String num){
		this.name = num;
	}
	public String getName(){
		return name;
	}
	
	public void setUrl(String num){
		this.url = num;
	}
	public String getUrl(){
		return url;
	}
	
	public void setStatus(String num){
		this.status = num;
	}
	public String getStatus(){
		return status;
	}
	
	public void setType(String num){
		this.type = num;
	}
	public String getType(){
		return type;
	}
}
