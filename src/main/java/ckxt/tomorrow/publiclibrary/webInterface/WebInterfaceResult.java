/*
 * Holds one decoded reply: counts, the caller's tag, and a single entity or a list.
 */
package ckxt.tomorrow.publiclibrary.webInterface;

import ckxt.tomorrow.publiclibrary.entity.EntityBase;

import java.util.List;

public class WebInterfaceResult {
	public Object mInfo;
	public int allcount;
	public int maxID;
	public EntityBase resultObject;
	public List<?> resultList;
	/**
	 * Unchecked cast: the class only guards against null, so a wrong type fails where elements are
	 * read.
	 */
	public <T extends EntityBase> List<T> ResultList(Class<T> t){
		return t==null?null:(List<T>) resultList;
	}
	public <T extends EntityBase> T ResultObject(Class<T> t){
		return t==null?null:(T) resultObject;
	}
}
