/*
 * Builds per-language disease databases from web pages. The constructor starts ProcessData, which
 * for each code in LANG reads name/link pairs from the input asset and runs processHtml on each
 * one. processHtml fetches and cleans the page, stores the name and generated HTML through
 * DataManager and DataManagerDetail, and uploads the HTML to Firebase Storage as
 * lang/diseases_data/rowId.html. After each language, both databases are copied to the Data folder
 * on external storage. processHtml relies on the dm, dmDetail and diseasesFolder fields, which the
 * task resets for every language.
 */
package com.ralrodor.apps.disease.dictionary.create_db;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.TextNode;
import org.jsoup.select.Elements;

public class MainProcessData {
    /**
     * Comma-separated codes; each one names an input table lang_code and a top-level storage
     * folder.
     */
    public static final String LANG = "te,sv,sr,sl,ro,no,ms,ca,cs,da";
    private StorageReference storageRef;
    private StorageReference diseasesFolder;
    private StorageReference rootFolder;
    private DataManagerDetail dmDetail;
    private Context mContext;
    private DataManager dm;
    List<ReadDBAsset.Diseases> listData;

    public MainProcessData(Context context) {
        this.mContext = context;
        storageRef = FirebaseStorage.getInstance().getReferenceFromUrl("gs://YOUR_PROJECT_ID.appspot.com");
        // Work begins at once in the background, so the constructor returns before any language is
        // processed.
        new ProcessData().execute();
    }

    /**
     * Languages run one after another on a background thread. Page fetches in processHtml block,
     * so each page finishes before the next starts, but uploads finish later on their own.
     */
    public class ProcessData extends AsyncTask<Void, Void, Void> {
        List<ReadDBAsset.Diseases> listData;
        private String lang;

        @Override
        protected Void doInBackground(Void... params) {
            String langs[] = LANG.split(",");
            for (int i = 0; i < langs.length; i++) {
                lang = langs[i];
                rootFolder = storageRef.child(lang);
                diseasesFolder = rootFolder.child("diseases_data");
                // New helpers are made for each language because the database each one opens
                // depends on the language code.
                ReadDBAsset readDb = new ReadDBAsset(mContext);
                dm = new DataManager(mContext, langs[i]);
                dmDetail = new DataManagerDetail(mContext, langs[i]);
                listData = readDb.getAllDiseases(langs[i]);
                for (int ii = 0; ii < listData.size(); ii++) {
                    processHtml(listData.get(ii).name, listData.get(ii).link);
                }
                // A copy failure is logged, and the loop moves on to the next language.
                try {
                    File rootDir = Environment.getExternalStorageDirectory();
                    dm.copyDataFromApp(rootDir.getPath() + "/Data/disease_" + lang + ".sqlite");
                    dmDetail.copyDataFromApp(rootDir.getPath() + "/Data/disease_detail_" + lang + ".sqlite");
                } catch (Exception e) {
                    Log.e("demo.user", "Fail copy: " + lang, e);
                }
            }
            return null;
        }
    }

    public void processHtml(String name, String href) {
        Document doc = null;
        try {
            // The protocol-relative link is prefixed with https and posted with a 10 s timeout. A
            // failed fetch is logged, and the page is skipped.
            doc = Jsoup.connect("https:" + href).timeout(10 * 1000).post();
            Log.e("demo.user", name);
        } catch (IOException e) {
            Log.e("demo.user", "Fail connnect: " + href);
            e.printStackTrace();
        }
        if (doc == null) {
            return;
        }
        try {
            // Later steps work on this element. If it is absent, content is null and the outer
            // catch logs the failure.
            Element content = doc.getElementById("mw-content-text");
            Elements elements = content.select("table");
            for (int i = 0; i < elements.size(); i++)
                elements.get(i).remove();
            // Across the whole document, links whose text is longer than one character and has no
            // "[" are turned into plain text, and the rest are removed. sup elements get the same
            // treatment below.
            Elements links = doc.select("a");
            int i;
            for (i = 0; i < links.size(); i++) {
                if (links.get(i).text() != null && links.get(i).text().length() > 1 && !links.get(i).text().contains("["))
                    links.get(i).replaceWith(new TextNode(links.get(i).text(), ""));
                else
                    links.get(i).remove();
            }

            links = doc.select("sup");
            for (i = 0; i < links.size(); i++) {
                if (links.get(i).text() != null && links.get(i).text().length() > 1 && !links.get(i).text().contains("["))
                    links.get(i).replaceWith(new TextNode(links.get(i).text(), ""));
                else
                    links.get(i).remove();
            }

            // Paragraphs that are blank after trimming are dropped.
            Elements elements1 = content.getElementsByTag("p");
            for (i = 0; i < elements1.size(); i++) {
                if (elements1.get(i).text() != null && elements1.get(i).text().trim().length() == 0) {
                    elements1.get(i).remove();
                }
            }

            // dl, noscript, div and edit-section elements are removed with all their contents.
            elements1 = content.getElementsByTag("dl");
            for (i = 0; i < elements1.size(); i++)
                elements1.get(i).remove();

            elements1 = content.getElementsByTag("noscript");
            for (i = 0; i < elements1.size(); i++)
                elements1.get(i).remove();

            elements1 = content.select("div");
            for (i = 0; i < elements1.size(); i++)
                elements1.get(i).remove();

            elements1 = content.getElementsByClass("mw-editsection");
            for (i = 0; i < elements1.size(); i++)
                elements1.get(i).remove();

            Elements link = content.getElementsByTag("a");
            for (i = 0; i < link.size(); i++) {
                TextNode newLink = new TextNode(link.get(i).text(), "");
                if (link.get(i).text() != null && link.get(i).text().length() > 1 && !link.get(i).text().contains("["))
                    link.get(i).replaceWith(newLink);
                else
                    link.get(i).remove();
            }
            // Headline elements are replaced by their text so headings carry plain text.
            Elements headerLine = content.getElementsByClass("mw-headline");
            for (i = 0; i < headerLine.size(); i++) {
                TextNode newLink = new TextNode(headerLine.get(i).text(), "");
                if (headerLine.get(i).text() != null && headerLine.get(i).text().length() > 1 && !headerLine.get(i).text().contains("["))
                    headerLine.get(i).replaceWith(newLink);
                else
                    headerLine.get(i).remove();
            }
            try {
                String fileName = name.replace(" ", "_").replace("/", "");
                String content1 = content.outerHtml();
                // Removes the outer opening tag and the last 6 characters, the length of a closing
                // "</div>", leaving the inner HTML.
                content1 = content1.substring(content1.indexOf(">") + 1);
                content1 = content1.substring(0, content1.length() - 6);
                int index = 0;
                int index1 = 0;
                int index2 = 0;

                // For each "</h2>", takes the text up to the next "<h2>". Because that text starts
                // with "</h2>", a trimmed length of 10 or less means the section body has at most
                // 5 characters. Such a heading is removed, and the scan goes on where it began.
                while (true) {
                    index = content1.indexOf("</h2>", index);
                    if (index > 0) {
                        index1 = content1.indexOf("<h2>", index);
                        if (index1 > 0) {
                            String strTemp = content1.substring(index, index1);
                            if (strTemp.trim().length() <= 10) {
                                // drop a heading whose section is almost empty
                                strTemp = content1.substring(0, index);
                                index2 = strTemp.lastIndexOf("<h2>");
                                // Cuts from the preceding "<h2>" to just past this "</h2>", so
                                // "<h2>A</h2>\n<h2>B</h2>" loses "<h2>A</h2>", and the scan
                                // restarts at that cut.
                                content1 = content1.substring(0, index2) + content1.substring(index + 5);
                                index = index2;
                                continue;
                            }
                            index = index1;
                        } else
                            break;

                    } else {
                        break;
                    }

                }
                content1 = processComment(content1.trim()).trim();
                // Drops a trailing heading. The loop moves last to 4 past each "<h2>", so after
                // the final one, last - 4 is where that heading starts.
                if (content1.endsWith("</h2>")) {// end with h2 tag => remove
                    index = 0;
                    int last = 0;
                    while (index > 0 || index == 0) {
                        index = content1.indexOf("<h2>", last);
                        if (index >= 0)
                            last = index + 4;
                        else {
                            if (last < content1.length())
                                content1 = content1.substring(0, last - 4);
                            break;
                        }
                    }
                }
                // Closes the current info box before each heading and opens a new one after it.
                // The wrapper below balances the first opening and the last closing.
                content1 = content1.replace("<h2>", "</div><h2>");
                content1 = content1.replace("</h2>", "</h2><div class=\"info\">");

                content1 = "<div class=\"info\">" + content1 + "</div>";
                try {
                    // Removes "Korean", underscores and the Unicode replacement character from the
                    // name to form the stored title.
                    String title = name.replace("Korean", "").replace("_", " ").replace("\ufffd", "").trim();
                    // The new row id keys the detail row and the uploaded file, so both are
                    // skipped when the insert returns -1.
                    int resultId = dm.addNewItem(-1, title, "");
                    if (resultId > -1) {
                        String detail = concatHTML(content1);
                        dmDetail.addNewItem(resultId, title, detail);
                        StorageReference fileRef = diseasesFolder.child(resultId + ".html");
                        // Android's default charset is UTF-8, which matches the charset declared
                        // in concatHTML's head.
                        byte[] data = detail.getBytes();
                        // The upload runs asynchronously and its result is only logged, so
                        // processing moves straight on to the next page.
                        UploadTask uploadTask = fileRef.putBytes(data);
                        uploadTask.addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception exception) {
                                Log.e("demo.user", "upload failse");
                            }
                        }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                            @Override
                            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                                Log.e("demo.user", taskSnapshot.getDownloadUrl().toString());
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("demo.user", "Fail : " + href);
                    return;
                }
                Log.e("demo.user", "Success : " + fileName);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("demo.user", "Fail : " + href);
            }
        } catch (Exception e) {
            Log.e("demo.user", "Fail : " + href);
            e.printStackTrace();
        }

    }

    // Strips HTML comments and cuts the content at the first empty h2 heading.
    public static String processComment(String content) {
        int start = 0;
        int end = 0;
        while (true) {
            start = content.indexOf("<!--");
            // Removes text from the first "<!--" to the first "-->" after it, one comment per pass.
            // A comment starting at index 0 is not matched.
            if (start > 0) {
                end = content.indexOf("-->", start);
                if (end > 0) {
                    if (end > start) {
                        content = content.substring(0, start) + content.substring(end + 3, content.length());
                    }
                } else {
                    // A "<!--" with no closing "-->" ends the loop and stays in the text.
                    break;
                }

            } else {
                break;
            }
        }

        // For example, "<p>x</p><h2></h2><p>y</p>" becomes "<p>x</p>". A match at index 0 is left
        // alone.
        int index = content.indexOf("<h2></h2>");
        if (index > 0)
            content = content.substring(0, index);

        content = content.replace("<p></p>", "");
        return content;
    }

    /**
     * Wraps the body in a full page whose head declares UTF-8 and embeds getStyle, so each stored
     * or uploaded page renders on its own.
     */
    public static String concatHTML(String content) {
        StringBuffer s = new StringBuffer("<!DOCTYPE html>");
        s.append("<html>");
        s.append("<head><meta http-equiv=\"Content-Type\" content=\"text/html\" charset=\"utf-8\" />" + getStyle() + "</head>");
        s.append("<body>");
        s.append(content);
        s.append("</body>");
        s.append("</html>");
        return s.toString();
    }

    /**
     * Gives .info boxes a bordered blue gradient and turns h1 and h2 into centered, shadowed bars.
     * The info class matches the divs that processHtml builds.
     */
    public static String getStyle() {
        return "<style type=\"text/css\">.info{border: 2px solid #64B5F6;padding: 0px 10px 0px 10px;background: -webkit-gradient(linear, left top, left bottom, from(#E3F2FD), to(#64B5F6));border-radius: 8px;font-size:14px;}h1,h2{width: 50%;border: 2px solid #90CAF9;-webkit-border-radius: 7px;padding: 7px;background: #90CAF9;color: #000;-webkit-box-shadow: 4px 4px 2px #414B4E;text-align: center;line-height: 15px;text-transform: uppercase;font-style: inherit;font-weight: bold;font-size: 14px;margin-bottom: 15px;z-index: 100;text-align: center;margin-left: auto; margin-right: auto;margin-bottom: 15px;}body {background: #FAFAFA;}</style>";
    }
}
