/*
 * Lazy singleton that sends a new NoticePagination to PaginationListener observers and then
 * updates a core status flag. notifyPagination puts the pagination into a fresh ChangeEvent
 * payload and dispatches it. It then sets status 2 according to whether the core session reports
 * notice changes.
 */
package com.elmetia.observer;

import com.elmetia.core.CoreSession;
import com.elmetia.core.CoreStatus;
import com.elmetia.response.parse.NoticePagination;

public class PaginationRegistry extends ObserverRegistry {
    public interface PaginationListener {
        public boolean onPaginationChanged(NoticePagination noticePagination);
    }

    private static PaginationRegistry instance;

    private PaginationRegistry() {
        super();
    }

    public static PaginationRegistry getInstance() {
        if (instance == null) {
            instance = new PaginationRegistry();
        }
        return instance;
    }

    public void notifyPagination(NoticePagination noticePagination) {
        ChangeEvent changes = new ChangeEvent();
        changes.payload = noticePagination;
        super.notifyChanges(changes);
        // This runs after dispatch, so listeners receive the pagination before the status flag
        // changes.
        if (CoreSession.getInstance().hasNoticeChanges()) {
            CoreStatus.setStatus(2, true);
        } else {
            CoreStatus.setStatus(2, false);
        }
    }

    @Override
    protected Class getListenerType() {
        return PaginationListener.class;
    }

    @Override
    protected void dispatchChange(ChangeEvent changeEvent, Object dispatchTarget) {
        PaginationListener paginationListener = (PaginationListener) dispatchTarget;
        // The payload is cast back to NoticePagination, so only events built by notifyPagination
        // fit this registry.
        paginationListener.onPaginationChanged((NoticePagination) changeEvent.payload);
    }
}
