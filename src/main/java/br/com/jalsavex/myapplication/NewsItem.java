/*
 * Holds one menu row: an id that the tests use to find rows, an image resource id, headline and
 * reporter text that CustomListAdapter renders as HTML, and an optional date that hides its line
 * when null or empty.
 */
package br.com.jalsavex.myapplication;

public class NewsItem {
    private int Id;
    /**
     * A drawable resource id, passed straight to setImageResource.
     */
    private int Image;
    private String Headline;
    private String ReporterName;
    private String Date;

    public int getId() { return Id; }
    public void setId(int id) { Id = id; }
    public int getImage() { return Image; }
    public void setImage(int image) { Image = image; }
    public String getHeadline() { return Headline; }
    public void setHeadline(String headline) { Headline = headline; }
    public String getReporterName() { return ReporterName; }
    public void setReporterName(String reporterName) { ReporterName = reporterName; }
    public String getDate() { return Date; }
    public void setDate(String date) { Date = date; }
}
