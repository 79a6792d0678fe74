/*
 * Manages a paged whiteboard whose pages are files named CKApplication.FilePath plus a 1-based
 * page number, keeping the current page and page count in step with those files. Page moves go
 * through the whiteboard's switchPage with the page left and the page shown, and inserting or
 * deleting renames files so numbering has no gaps. sortFilePath orders file paths by the number
 * ending each name.
 */
package ckxt.tomorrow.publiclibrary.whiteboard;

import ckxt.tomorrow.publiclibrary.common.CKApplication;
import ckxt.tomorrow.publiclibrary.common.ToastMsg;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PagedWhiteboardHelper {

    private Whiteboard mWhiteboard;
    private int mCurrentPage;
    private int mPageCount;

    public PagedWhiteboardHelper(Whiteboard newWhiteboard) {
        mWhiteboard = newWhiteboard;
        // Starts at page 0, below the first file number; calling addPageAfterCurrent from here
        // renames every page file up by one and makes 1 the current page.
        mCurrentPage = 0;
        mPageCount = 1;

        try {
            File file = null;
            int i = 1;

            while (true) {
                file = new File(CKApplication.FilePath
                        + String.valueOf(i));
                if (!file.exists()) {
                    break;
                }
                mPageCount = i;
                i++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取当前页
     */
    public int getCurrent() {
        return mCurrentPage;
    }

    /**
     * 获取总页数
     */
    public int getTotal() {
        return mPageCount;
    }

    /**
     * 页面跳转
     */
    public void showPage(int index) {
        mWhiteboard.switchPage(mCurrentPage, index, true);
        mCurrentPage = index;
    }

    /**
     * 保存当前页面
     */
    public void saveCurrentPage() {
        mWhiteboard.switchPage(mCurrentPage, 0, true);
    }

    /**
     * 文件重命名
     */
    private boolean renamePage(int oldIndex, int newIndex) {
        File fileOld = new File(CKApplication.FilePath
                + String.valueOf(oldIndex));
        File fileNew = null;
        boolean ret = false;

        if (fileOld.exists()) {
            fileNew = new File(CKApplication.FilePath
                    + String.valueOf(newIndex));
            ret = fileOld.renameTo(fileNew);
        }
        return ret;
    }

    /**
     * 添加新页
     */
    public void addPageAfterCurrent() {
        saveCurrentPage();
        // When the current page is the last, nothing is renamed and the new page simply becomes
        // count+1.
        if (mCurrentPage != mPageCount) {
            int i;
            for (i = mPageCount; i > mCurrentPage; i--) {
                renamePage(i, i + 1);
            }
        }
        mCurrentPage++;
        mPageCount++;
    }

    /**
     * 删除当前页
     */
    public void deleteCurrentPage() {
        File fileDelete = new File(CKApplication.FilePath + String.valueOf(mCurrentPage));
        if (fileDelete.exists()) {
            // If the file cannot be deleted, a toast is shown and the count, current page and
            // other files are left untouched.
            if (fileDelete.delete() == false) {
                ToastMsg.show("文件删除失败");
                return;
            }
        }

        int i;
        for (i = mCurrentPage + 1; i <= mPageCount; i++) {
            renamePage(i, i - 1);
        }
        if (mPageCount > 1) {
            mPageCount--;
            // Deleting the last page moves the current page back to the new last page, e.g. page 4
            // of 4 becomes page 3 of 3.
            if (mCurrentPage > mPageCount) {
                mCurrentPage = mPageCount;
            }
            mWhiteboard.switchPage(0, mCurrentPage, true);
        } else {
            // With only one page the helper resets to page 1 of 1 and asks the whiteboard for
            // target 0.
            mPageCount = 1;
            mCurrentPage = 1;
            mWhiteboard.switchPage(0, 0, true);
        }
    }

    /**
     * 清除所有页面
     */
    public void clear() {
        int i;
        for (i = mPageCount; i > 0; i--) {
            File fileDelete = new File(CKApplication.FilePath
                    + String.valueOf(i));
            if (fileDelete.exists()) {
                if (fileDelete.delete() == false) {
                    ToastMsg.show("文件删除失败");
                    break;
                }
            }
        }
        mPageCount = i;
        if (mPageCount > 0) {
            mCurrentPage = 0;
            this.showPage(1);
        } else {
            mPageCount = 1;
            mCurrentPage = 1;
            mWhiteboard.switchPage(0, 0, true);
        }
    }


    /**
     * 对文件名进行排序
     */
    public List<String> sortFilePath(List<String> list) {
        // Each path must contain a dot: the name is the part before the last dot and the suffix
        // keeps the dot, so "page2.png" splits into "page2" and ".png"; a path without one makes
        // substring throw.
        final List<String> nameList = new ArrayList<String>();
        List<String> suffixList = new ArrayList<String>();
        List<String> newList = new ArrayList<String>();
        for (int i = 0; i < list.size(); i++) {
            String filePath = list.get(i);
            int point = filePath.lastIndexOf(".");
            nameList.add(filePath.substring(0, point));
            suffixList.add(filePath.substring(point));
        }
        // 按下标排序，使后缀跟随各自的文件名
        List<Integer> order = new ArrayList<Integer>();
        for (int i = 0; i < nameList.size(); i++) {
            order.add(i);
        }
        // Collections.sort is stable, so names with equal numbers keep their input order.
        Collections.sort(order, new Comparator<Integer>() {
            @Override
            public int compare(Integer a, Integer b) {
                return trailingNumberComparator.compare(nameList.get(a), nameList.get(b));
            }
        });
        for (int i = 0; i < order.size(); i++) {
            int index = order.get(i);
            newList.add(nameList.get(index) + suffixList.get(index));
        }
        return newList;
    }

    private Comparator<String> trailingNumberComparator = new Comparator<String>() {

        @Override
        public int compare(String o1, String o2) {
            int result;
            // Empty names sort after all others; otherwise names compare by trailing number only,
            // so ["b10.png", "a2.png"] comes out as a2.png then b10.png.
            if (o1.equals(o2)) {
                result = 0;
            } else if (o1.equals("")) {
                result = 1;
            } else if (o2.equals("")) {
                result = -1;
            } else {
                int number1 = getNumber(o1);
                int number2 = getNumber(o2);
                result = number1 - number2;
            }
            return result;
        }

        // 取名称末尾的数字，没有数字或数字过长时为0
        private int getNumber(String name) {
            // index walks left over trailing digits, so name.length()-index is the digit count
            // plus one; 1 to 8 digits are parsed and none or 9 and more give 0, e.g. "page12"
            // gives 12 and "page" gives 0.
            int index = name.length() - 1;
            while (index >= 0 && name.charAt(index) >= '0'
                    && name.charAt(index) <= '9') {
                index--;
            }
            return name.length() - index < 10 && name.length() - index > 1 ? Integer
                    .parseInt(name.substring(index + 1)) : 0;
        }
    };
}
