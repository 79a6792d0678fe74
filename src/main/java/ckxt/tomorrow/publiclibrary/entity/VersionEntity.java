/*
 * Holds version details from a JSON reply and defines VersionType, a two-way mapping between fixed
 * label strings and client kinds. The four fields use optString, so absent keys become empty
 * strings instead of throwing.
 */
package ckxt.tomorrow.publiclibrary.entity;

import org.json.JSONObject;

public class VersionEntity extends EntityBase {
	public static enum VersionType {
		Unknown, Teacher, Rubik, Student, StudentCK, TeacherCK, WebCKXT;
		/**
		 * Package-private; an unmatched or null label gives Unknown. Because toString returns the
		 * same labels and null for Unknown, fromString(t.toString()) returns t for every constant.
		 */
		static VersionType fromString(String type) {
			VersionType ret = Unknown;
			if (type != null) {
				switch (type) {
				case "CKXT-HD-Teacher":
					ret = Teacher;
					break;
				case "CKXT-HD-Student":
					ret = Student;
					break;
				case "CKXT-CK-Teacher":
					ret = TeacherCK;
					break;
				case "CKXT-CK-Student":
					ret = StudentCK;
					break;
				case "魔方":
					ret = Rubik;
					break;
				case "CKXT-Web-APK":
					ret = WebCKXT;
					break;
				}
			}
			return ret;
		}

		/**
		 * Replaces the enum name, so printing and string concatenation show the label while name()
		 * still gives the constant name.
		 */
		@Override
		public String toString() {
			String ret = null;
			switch (this) {
			case Teacher:
				ret = "CKXT-HD-Teacher";
				break;
			case Student:
				ret = "CKXT-HD-Student";
				break;
			case TeacherCK:
				ret = "CKXT-CK-Teacher";
				break;
			case StudentCK:
				ret = "CKXT-CK-Student";
				break;
			case Rubik:
				ret = "魔方";
				break;
			case WebCKXT:
				ret = "CKXT-Web-APK";
				break;
			}
			return ret;
		}
	}

	public String code;

	public String info;
	public String name;
	public String url;

	public VersionEntity(JSONObject obj) throws Exception {
		super(obj);
		this.code = obj.optString("code");
		this.name = obj.optString("name");
		this.info = obj.optString("info");
		this.url = obj.optString("url");
	}

	public VersionEntity() {
		super(true);
	}
}
