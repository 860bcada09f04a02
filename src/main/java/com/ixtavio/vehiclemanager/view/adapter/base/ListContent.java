/*
 * Keeps an ordered list of entries and tells its one observer after each change; CustomListAdapter
 * installs that observer, so mutating through these methods is what refreshes the bound widget.
 */
package com.ixtavio.vehiclemanager.view.adapter.base;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ListContent<ContentType> {
    private List<ContentType> mContents;
    private ContentObserver mObserver;

    public ListContent(Collection<ContentType> contents) {
        if (contents == null)
            throw new NullPointerException();
        // Copies the given collection, so later changes to the caller's collection are not seen
        // here.
        this.mContents = new ArrayList<ContentType>(contents);
    }

    /**
     * Only one observer is kept; a second adapter built on the same content replaces the first
     * one's observer.
     */
    void setObserver(ContentObserver observer){
        this.mObserver = observer;
    }

    public ContentType getContent(int position) {
        return mContents.get(position);
    }

    public int getCount() {
        return mContents.size();
    }

    public void updateContent(Collection<ContentType> contents) {
        mContents.clear();
        mContents.addAll(contents);
        notifyUpdate();
    }

    public void addContents(Collection<ContentType> contents) {
        mContents.addAll(contents);
        notifyUpdate();
    }

    public void addContent(int index, ContentType content) {
        mContents.add(index, content);
        notifyUpdate();
    }

    public void addContent(ContentType content) {
        mContents.add(content);
        notifyUpdate();
    }

    public void removeContent(int position) {
        mContents.remove(position);
        notifyUpdate();
    }

    /**
     * Removes only the first equal entry, and still notifies when nothing matched.
     */
    public void removeContent(ContentType content) {
        mContents.remove(content);
        notifyUpdate();
    }

    public void clearContent() {
        mContents.clear();
        notifyUpdate();
    }

    public void notifyUpdate(){
        if(mObserver != null)
            mObserver.onContentChanged();
    }

    public interface ContentObserver {
        void onContentChanged();
    }
}
