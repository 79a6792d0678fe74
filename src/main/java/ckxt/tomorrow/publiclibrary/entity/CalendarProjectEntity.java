/*
 * Plain holder of a day and its project text, with no parsing.
 */
package ckxt.tomorrow.publiclibrary.entity;

public class CalendarProjectEntity {
    public String day;
    public String project;
}
