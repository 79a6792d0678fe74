/*
 * Builds an AlertDialog whose only view is a list of one directory's contents. A Runnable refills
 * two lists kept in step, the File entries and their shown names, which the adapter and the click
 * handler both index by position. Tapping a folder moves into it and refills the list; tapping a
 * file dismisses the dialog and hands its path and name to the callback. Folders come before
 * matching files and names starting with a dot are skipped. Below the root the list opens with
 * rows for the root and the parent.
 */
package ckxt.tomorrow.teacherapp.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * 文件选择对话框，从外部存储目录（Environment.getExternalStorageDirectory）开始浏览，只列出文件夹和后缀在过滤串中的文件。
 * 选中文件后回调的 Bundle 中 "path" 为完整路径（如 "/storage/emulated/0/a/b.ppt"），"name" 为文件名。
 * 图标表中 "/" 为回到存储卡目录，".." 为上一级，"." 为文件夹，其余以不带点的后缀为键。
 */
public class OpenFileDialog {

	public interface CallbackBundle {
		void callback(Bundle bundle);
	}

	/**
	 * @param suffix 以 ";" 分隔的后缀，例如 ".mp4;.ppt;"
	 * @param images 图标资源表
	 */
	public static Dialog createDialog(final Context context, final String title, final CallbackBundle callback,
			String suffix, final Map<String, Integer> images) {
		final String root = Environment.getExternalStorageDirectory().getPath();
		final List<String> suffixes = new ArrayList<String>();
		// Lower-cased and stripped of empty pieces, so ".mp4;.ppt;" gives [".mp4", ".ppt"];
		// matches() compares against lower-cased names, so the match ignores case.
		for (String s : suffix.toLowerCase().split(";")) {
			if (s.length() != 0) {
				suffixes.add(s);
			}
		}
		final ListView listView = new ListView(context);
		final AlertDialog dialog = new AlertDialog.Builder(context).setTitle(title).setView(listView).create();
		final List<File> entries = new ArrayList<File>();
		final List<String> names = new ArrayList<String>();
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, names) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView tv = (TextView) super.getView(position, convertView, parent);
				// A name with no icon in the table gives 0, which clears the left drawable, so a
				// recycled row never keeps a previous icon.
				Integer icon = images.get(iconKey(names.get(position), entries.get(position)));
				tv.setCompoundDrawablesWithIntrinsicBounds(icon == null ? 0 : icon, 0, 0, 0);
				tv.setCompoundDrawablePadding(10);
				return tv;
			}
		};
		listView.setAdapter(adapter);
		// One-element arrays let the anonymous classes change the current directory and reach the
		// Runnable, which the click listener runs again.
		final File[] current = new File[1];
		final Runnable[] show = new Runnable[1];
		show[0] = new Runnable() {
			@Override
			public void run() {
				entries.clear();
				names.clear();
				File dir = current[0];
				// At the root neither navigation row is added, so these rows never lead above the
				// starting directory.
				if (!dir.getPath().equals(root)) {
					entries.add(new File(root));
					names.add("/");
					if (dir.getParentFile() != null) {
						entries.add(dir.getParentFile());
						names.add("..");
					}
				}
				// listFiles returns null for a directory it cannot read; the list then holds only
				// the navigation rows.
				File[] files = dir.listFiles();
				if (files != null) {
					// Sorts by path, which within one directory means by name (case-sensitive on
					// Android). Files are held in plain so that all folders are listed before
					// them.
					Arrays.sort(files);
					List<File> plain = new ArrayList<File>();
					for (File f : files) {
						if (f.getName().startsWith(".")) {
							continue;
						}
						if (f.isDirectory()) {
							entries.add(f);
							names.add(f.getName());
						} else if (matches(f.getName(), suffixes)) {
							plain.add(f);
						}
					}
					for (File f : plain) {
						entries.add(f);
						names.add(f.getName());
					}
				}
				adapter.notifyDataSetChanged();
				dialog.setTitle(title + "  " + dir.getPath());
			}
		};
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				File f = entries.get(position);
				if (f.isDirectory()) {
					current[0] = f;
					show[0].run();
				} else {
					Bundle bundle = new Bundle();
					bundle.putString("path", f.getPath());
					bundle.putString("name", f.getName());
					// The dialog closes before the callback runs with the chosen file's path and
					// name.
					dialog.dismiss();
					callback.callback(bundle);
				}
			}
		});
		current[0] = new File(root);
		show[0].run();
		return dialog;
	}

	private static boolean matches(String name, List<String> suffixes) {
		String lower = name.toLowerCase();
		for (String s : suffixes) {
			if (lower.endsWith(s)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * E.g. "Lesson.PPT" gives the key "ppt", and only the last dot counts; a file name with no dot
	 * gets an empty key, and a missing key shows no icon.
	 */
	private static String iconKey(String shown, File f) {
		if (shown.equals("/") || shown.equals("..")) {
			return shown;
		}
		if (f.isDirectory()) {
			return ".";
		}
		int dot = f.getName().lastIndexOf('.');
		return dot < 0 ? "" : f.getName().substring(dot + 1).toLowerCase();
	}
}
