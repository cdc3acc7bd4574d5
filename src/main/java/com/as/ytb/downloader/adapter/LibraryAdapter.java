/*
 * Binds a list of video records to list rows that each show a title, a description and a thumbnail
 * image read from local storage. getView inflates a row layout only when it is not handed a
 * recycled view. It then fills a fresh holder from that view and sets the holder's widgets from
 * the item at the position. In mode 0 it also attaches the record to the row's button and
 * remembers positions whose itemCount is nonzero; other modes only set text and image. Thumbnails
 * come from a file named by the item's label inside the thumbnail folder, with a bundled
 * placeholder when the file is absent.
 */
package com.as.ytb.downloader.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.as.ytb.downloader.DownloadFolders;
import com.as.ytb.downloader.R;
import com.as.ytb.downloader.YoutubeApi;
import com.as.ytb.downloader.a.HistoryTable;
import com.as.ytb.downloader.ui.ViewHolder;

import java.io.File;
import java.util.HashSet;
import java.util.List;

public class LibraryAdapter extends BaseAdapter
{

    //显示模式: 0 时记录条目并设置按钮标签
    int mode;

    //记录itemCount不为0的行的Position
    HashSet<Integer> selectedIds;
    HistoryTable store;
    DownloadFolders dirHelper;
    //上下文对象
    Context context;
    /**
     * The caller's list itself is kept, not a copy, so count, items and rows reflect whatever that
     * list holds when each method runs.
     */
    List<YoutubeApi.VideoInfo> items;

    //构造函数
    public LibraryAdapter(Context context, List<YoutubeApi.VideoInfo> items, int mode)
    {
        super();
        this.context = context;
        this.mode = mode;
        this.items = items;
        selectedIds = new HashSet<Integer>();
        store = new HistoryTable();

    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public Object getItem(int position)
    {
        return items.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The id is the row position, so it names a slot in the list rather than a particular
        // video.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {


        //加载布局文件
        if (convertView == null)
        {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(
                    R.layout.library_item, null);
        }

        ViewHolder holder = new ViewHolder();
        holder.thumbnail = (ImageView) convertView.findViewById(R.id.ImageViewThumbnail);
        holder.title = (TextView) convertView.findViewById(R.id.TextViewName);
        holder.summary = (TextView) convertView.findViewById(R.id.TextViewArtist);
        holder.actionButton = (Button) convertView.findViewById(R.id.ImageViewFavorite);

        // The holder is stored on the row view so it stays with the view when the list recycles
        // it.
        convertView.setTag(holder);


        if (mode == 0)
        {
            holder.title.setText(items.get(position).title);
            holder.summary.setText(items.get(position).description);

            // Attaching the record to the button lets code that receives the button get back the
            // video it belongs to.
            holder.actionButton.setTag(items.get(position));

            // Positions are only added here, and a set holds each position once, so binding the
            // same row again changes nothing.
            if (items.get(position).itemCount != 0)
                selectedIds.add(position);


            loadThumbnail(holder.thumbnail, items.get(position).label);
        } else
        {
            holder.title.setText(items.get(position).title);
            holder.summary.setText(items.get(position).description);
            loadThumbnail(holder.thumbnail, items.get(position).label);
        }


        return convertView;
    }

    private void loadThumbnail(ImageView thumbnailImage, String label) {
        // A folder helper is built from the context on every call, and the file name is the item's
        // label; for example, label "abc.jpg" looks for abc.jpg inside the thumbnail folder.
        dirHelper = new DownloadFolders(context);
        File thumbnailFile = new File(dirHelper.getThumbnailDir(), label);
        if (thumbnailFile.exists()) {
            Bitmap thumbnailBitmap = BitmapFactory.decodeFile(
                    thumbnailFile.toString());
            BitmapDrawable thumbnailDrawable = new BitmapDrawable(thumbnailBitmap);
            thumbnailImage.setImageDrawable(thumbnailDrawable);
        } else {
            // A missing file falls back to the placeholder, so a recycled row does not keep the
            // previous item's image.
            thumbnailImage.setImageResource(
                    R.drawable.image_unload);
        }
    }

}
