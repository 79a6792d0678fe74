/*
 * Keeps a multi-page whiteboard in step with page files named CKApplication.FileCkxtStudentPath
 * plus a 1-based page number. It tracks the current page and page count and calls the whiteboard's
 * switchPage with the page being left and the page to show. Adding a page renames later files up
 * and deleting renames them down, so numbers stay contiguous; clear removes files from the top.
 * sortFilePath separately orders paths by the number ending their names.
 */
package ckxt.tomorrow.publiclibrary.whiteboard;

import ckxt.tomorrow.publiclibrary.common.CKApplication;
import ckxt.tomorrow.publiclibrary.common.ToastMsg;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CkxtPagedWhiteboardHelper {
	private CkxtWhiteboard mWhiteboard;
	private int mCurrentPage;
	private int mPageCount;
	
	public CkxtPagedWhiteboardHelper(CkxtWhiteboard newWhiteboard)
	{
		mWhiteboard = newWhiteboard;
		mCurrentPage = 0;
		mPageCount = 1;
		
		try {	
			File file = null;
			int i = 1;
			
			// Counts contiguous files from 1 and stops at the first gap, so files 1, 2 and 4 give
			// a count of 2; with no files the count stays 1.
			while(true)
			{
				file = new File(CKApplication.FileCkxtStudentPath+String.valueOf(i));
				if(!file.exists())
				{
					break;
				}
				mPageCount = i;
				i++;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		} 
	}
	
	/**
	 * 获取当前页
	 */
	public int getCurrent()
	{
		return mCurrentPage;
	}
	
	/**
	 * 获取总页数
	 */
	public int getTotal()
	{
		return mPageCount;
	}
	
	/**
	 * 页面跳转
	 */
	public void showPage(int index)
	{
		mWhiteboard.switchPage(mCurrentPage, index, true);
		mCurrentPage = index;
	}
	
	/**
	 * 保存当前页面
	 */
	public void saveCurrentPage()
	{
		mWhiteboard.switchPage(mCurrentPage, 0, true);
	}
	
	/**
	 * 文件重命名
	 */
	private boolean renamePage(int oldIndex, int newIndex)
	{
		File fileOld = new File(CKApplication.FileCkxtStudentPath+String.valueOf(oldIndex));
		File fileNew = null;
		boolean ret = false;
		
		if(fileOld.exists())
		{
			fileNew = new File(CKApplication.FileCkxtStudentPath+String.valueOf(newIndex));
			ret = fileOld.renameTo(fileNew);
		}
		return ret;
	}
	
	/**
	 * 添加新页
	 */
	public void addPageAfterCurrent()
	{
		saveCurrentPage();
		if(mCurrentPage != mPageCount)
		{
			int i;
			// Renames run from the highest page down so each file moves into a number already
			// vacated: with 3 pages and current page 1, 3 becomes 4 and 2 becomes 3, leaving 2
			// free for the new page. Rename results are ignored.
			for(i = mPageCount; i > mCurrentPage; i --)
			{
				renamePage(i, i+1);
			}
		}
		mCurrentPage ++;
		mPageCount ++;
	}
	
	/**
	 * 删除当前页
	 */
	public void deleteCurrentPage()
	{
		File fileDelete = new File(CKApplication.FileCkxtStudentPath + String.valueOf(mCurrentPage));
		if(fileDelete.exists())
		{
			if(fileDelete.delete() == false)
			{
				ToastMsg.show("文件删除失败");
				return;
			}
		}
		
		int i;
		// Renames go upward so each target was just freed: deleting page 2 of 4 moves 3 to 2 and 4
		// to 3, then the count becomes 3.
		for(i = mCurrentPage + 1; i <= mPageCount; i ++)
		{
			renamePage(i, i-1);
		}
		if(mPageCount > 1)
		{
			mPageCount --;
			if(mCurrentPage > mPageCount)
			{
				mCurrentPage = mPageCount;
			}
			mWhiteboard.switchPage(0, mCurrentPage, true);
		}
		else
		{
			mPageCount = 1;
			mCurrentPage = 1;
			mWhiteboard.switchPage(0, 0, true);
		}
	}
	
	/**
	 * 清除所有页面
	 */
	public void clear()
	{
		int i;
		for(i = mPageCount; i > 0; i --)
		{
			File fileDelete = new File(CKApplication.FileCkxtStudentPath + String.valueOf(i));
			if(fileDelete.exists())
			{
				if(fileDelete.delete() == false)
				{
					ToastMsg.show("文件删除失败");
					break;
				}
			}
		}
		// i is 0 when every file was deleted; if deleting page 3 of 5 fails, pages 5 and 4 are
		// gone and the count becomes 3.
		mPageCount = i;
		if(mPageCount > 0)
		{
			mCurrentPage = 0;
			this.showPage(1);
		}
		else
		{
			mPageCount = 1;
			mCurrentPage = 1;
			mWhiteboard.switchPage(0, 0, true);
		}
	}
	
	
	/**
	 * 对文件名进行排序
	 */
	public List<String> sortFilePath(List<String> list){
		final List<String> nameList = new ArrayList<String>();
		List<String> suffixList = new ArrayList<String>();
		List<String> newList = new ArrayList<String>();
		for(int i=0;i<list.size();i++){
			String filePath=list.get(i);
			int point=filePath.lastIndexOf(".");
			nameList.add(filePath.substring(0, point));
			suffixList.add(filePath.substring(point));
		}
		// 按下标排序，使后缀跟随各自的文件名
		List<Integer> order = new ArrayList<Integer>();
		for(int i=0;i<nameList.size();i++){
			order.add(i);
		}
		Collections.sort(order,new Comparator<Integer>() {
			@Override
			public int compare(Integer a, Integer b) {
				return trailingNumberComparator.compare(nameList.get(a), nameList.get(b));
			}
		});
		for(int i=0;i<order.size();i++){
			int index=order.get(i);
			newList.add(nameList.get(index)+suffixList.get(index));
		}
		return newList;
	}
	private Comparator<String> trailingNumberComparator = new Comparator<String>() {

		@Override
		public int compare(String o1, String o2) {
			int result;
			if(o1.equals(o2)){
				result=0;
			}else if(o1.equals("")){
				result=1;
			}else if(o2.equals("")){
				result=-1;
			}else{
				int number1 = getNumber(o1);
				int number2 = getNumber(o2);
				result=number1-number2;
			}
			return result;
		}

		// 取名称末尾的数字，没有数字或数字过长时为0
		private int getNumber(String name) {
			int index=name.length()-1;
			while(index>=0&&name.charAt(index)>='0'&&name.charAt(index)<='9'){
				index--;
			}
			return name.length()-index<10&&name.length()-index>1?Integer.parseInt(name.substring(index+1)):0;
		}
	};
}
