/*
 * Plain holder for one resource item's id, name, status, type and url. Each field is public and
 * also has a getter and setter that read or assign it directly, with no checks.
 */
package ckxt.tomorrow.publiclibrary.entity;

public class MyResourceMess {
	public String id;
	public String name;
	public String status;
	public String type;
	public String url;
	
	public void setId(String id){
		this.id = id;
	}
	public String getId(){
		return id;
	}
	
	public void setName(String name){
		this.name = name;
	}
	public String getName(){
		return name;
	}
	
	public void setUrl(String url){
		this.url = url;
	}
	public String getUrl(){
		return url;
	}
	
	public void setStatus(String status){
		this.status = status;
	}
	public String getStatus(){
		return status;
	}
	
	public void setType(String type){
		this.type = type;
	}
	public String getType(){
		return type;
	}
}
