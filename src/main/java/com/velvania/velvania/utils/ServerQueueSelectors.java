package com.velvania.velvania.utils;

import java.util.ArrayList;

/**
 * Stands in for the missing list of server-queue selectors ("deleteTripMateRec:" and the like)
 * that is handed to ModelLab.getServerQueueBySelectors. It is a plain list.
 */
public class ServerQueueSelectors<T> extends ArrayList<T> {
}
