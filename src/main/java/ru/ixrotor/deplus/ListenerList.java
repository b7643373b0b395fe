package ru.ixrotor.deplus;

import java.util.ArrayList;

/**
 * Класс списка слушателей. Он будет использован как хранилище наблюдателей.
 */
class ListenerList<L> {

	/**
	 * Callback applied to each listener in turn by fireEvent.
	 */
	public interface FireHandler<L> {
        public void fireEvent(L listener);
    }

    // Список слушателей.
    private java.util.List<L> listenerList = new ArrayList<L>();

    // Добавление слушателя.
    public void add(L listener) {
       listenerList.add(listener);
    }

    // Вызов обработчика событий каждого слушателя.
    public void fireEvent(FireHandler<L> fireHandler) {
       // Iterates over a snapshot, so a listener may add or remove listeners during dispatch
       // without a ConcurrentModificationException. Listeners added mid-dispatch are not called
       // this round.
       java.util.List<L> copy = new ArrayList<L>(listenerList);
       for (L l : copy) {
          fireHandler.fireEvent(l);
       }
    }

    // Удаление слушателя из списка.
    public void remove(L listener) {
       // Removes only the first equal entry; duplicate adds need matching removes.
       listenerList.remove(listener);
    }

    // Получение списка слушателей.
    public java.util.List<L> getListenerList() {
       // Returns the live list, not a copy; changes made through it affect later dispatch.
       return listenerList;
    }

 }//..class ListenerList<L>..
