/*
 * Holds the child rows of a foreign collection in an in-memory list that is filled by one dao
 * query on first use and served from memory afterwards. The size, lookup, array, iterator, update,
 * refresh and equality methods call loadIfNull first, which runs refreshCollection with the base
 * class's prepared query. Iterators are cursors over that cached list and keep no database results
 * open, so the close methods have nothing to release. Writes change the list first and then the
 * database: add and addAll pass through to the base class, and removals delete each removed
 * element through the dao.
 */
package com.j256.ormlite.dao;

import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.support.DatabaseResults;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

/**
 * A Collection which is created by a foreign field. This can be used as a collection for classes with foreign
 * collection fields. Its results are queried from the dao the first time they are needed.
 *
 * @param <T>
 *            The class that the code will be operating on.
 * @param <ID>
 *            The class of the ID column associated with the class. The T class does not require an ID field. The class
 *            needs it though since we do not require that all T classes have IDs.
 */
public class EazyForeignCollection<T, ID> extends BaseForeignCollection<T, ID> implements CloseableWrappedIterable<T>,
    Serializable {
	
	private static final long serialVersionUID = -2523335606993317721L;
	
	/**
	 * Stays null until the first load; after that it is replaced only by refreshCollection, which
	 * discards the previous list.
	 */
	private List<T> results;
	
	public EazyForeignCollection(Dao<T, ID> dao, Object parent, Object parentId, FieldType foreignFieldType,
	        String orderColumn, boolean orderAscending) {
		super(dao, parent, parentId, foreignFieldType, orderColumn, orderAscending);
		
	}
	
	/**
	 * Runs the query at most once per null cache and turns a SQLException into an unchecked
	 * RuntimeException, because Collection methods such as size() cannot declare it.
	 */
	public void loadIfNull() {
		if (results == null) {
			try {
				refreshCollection();
			}catch(SQLException e) {
				throw new RuntimeException(e);
			}
		}
	}
	
	@Override
	public CloseableIterator<T> iterator() {
		return iteratorThrow(-1);
	}
	@SuppressWarnings("unchecked")
	@Override
	public CloseableIterator<T> iterator(int flags) {
		return iteratorThrow(flags);
	}
	@Override
	public CloseableIterator<T> closeableIterator() {
		return iteratorThrow(-1);
	}
	@Override
	public CloseableIterator<T> closeableIterator(int flags) {
		return iteratorThrow(-1);
	}
	
	@Override
	public CloseableIterator<T> iteratorThrow() {
		return iteratorThrow(-1);
	}
	
	/**
	 * Every iterator overload ends here, so the cache is always loaded before a cursor is built.
	 */
	@Override
	public CloseableIterator<T> iteratorThrow(int flags) {
		
		loadIfNull();
		
		return new CloseableIterator<T>() {
			// Starts one before the first element, so the first next() returns index 0; hasNext
			// then checks offset + 1 < size.
			private int offset = -1;
			
			public boolean hasNext() {
				return offset + 1 < results.size();
			}
			
			public T first() {
				offset = 0;
				return offset >= results.size() ? null : results.get(0);
			}
			
			public void moveToNext() {
				offset++;
			}
			
			public T next() {
				offset++;
				return results.get(offset);
			}
			public T nextThrow() {
				offset++;
				return offset >= results.size() ? null : results.get(offset);
				
			}
			
			public T current() {
				// A cursor that has not moved yet is treated as being on the first element.
				if (offset < 0) offset = 0;
				return offset >= results.size() ? null : results.get(offset);
				
			}
			
			public T previous() {
				offset--;
				return offset >= 0 && offset < results.size()? results.get(offset) : null;
				
			}
			
			// The offset may leave the list's range; out-of-range positions return null instead of
			// throwing, and a later move can bring the offset back into range.
			public T moveRelative(int relativeOffset) {
				offset += relativeOffset;
				return offset >= 0 && offset < results.size()? results.get(offset) : null;
			}
			
			public void remove() {
				if (offset < 0) {
					throw new IllegalStateException("next() must be called before remove()");
				}
				if (offset >= results.size()) {
					throw new IllegalStateException("current results position (" + offset
					        + ") is out of bounds");
				}
				// Stepping back after removing keeps the cursor in step with the shifted list. For
				// example, with [a, b, c], next() returns a at offset 0, remove() takes a out and
				// sets offset to -1, and the next next() returns b.
				T removed = results.remove(offset);
				offset--;
				// The element is removed from the cached list even when no dao is set; only the
				// database delete is skipped.
				if (dao == null) return;
				try {
					dao.delete(removed);
				} catch (SQLException e) {
					throw new RuntimeException(e);
				}
			}
			
			public void close() {}
			
			public void closeQuietly() {
				
			}
			public DatabaseResults getRawResults() {
				return null;
			}
		};
	}
	
	@Override
	public CloseableWrappedIterable<T> getWrappedIterable() {
		return this;
	}
	@Override
	public CloseableWrappedIterable<T> getWrappedIterable(int flags) {
		return this;
	}
	@Override
	public void close() {}
	@Override
	public void closeLastIterator()	{}
	@Override
	public boolean isEager()	{return false;}
	public boolean isEazy()		{return true;}
	@Override
	public int size() {
		loadIfNull();
		return results.size();
	}
	@Override
	public boolean isEmpty() {
		loadIfNull();
		return results.isEmpty();
	}
	@Override
	public boolean contains(Object o) {
		loadIfNull();
		return results.contains(o);
	}
	@Override
	public boolean containsAll(Collection<?> c) {
		loadIfNull();
		return results.containsAll(c);
	}
	@Override
	public Object[] toArray() {
		loadIfNull();
		return results.toArray();
	}
	@SuppressWarnings("hiding")
	@Override
	public <T> T[] toArray(T[] a) {
		loadIfNull();
		return results.toArray(a);
	}
	@Override
	public boolean add(T data)	{
		loadIfNull();
		// The base class's add runs only when the cached list accepted the element, so the list
		// and the database change together.
		return results.add(data) ? super.add(data): false;
	}
	@Override
	public boolean addAll(Collection<? extends T> c) {
		loadIfNull();
		return results.addAll(c) ? super.addAll(c) : false;
	}
	@Override
	public boolean remove(Object data) {
		
		boolean result=true;
		loadIfNull();
		// Returns true only when the element was in the cached list, a dao is set, and the delete
		// reports exactly one row; a database error is rethrown as IllegalStateException after the
		// element has left the list.
		if (results.remove(data) && dao!=null) {
			
			int delete;
			@SuppressWarnings("unchecked")
			T castData = (T)data;
			try {
				delete = dao.delete(castData);
			} catch (SQLException e) {
				throw new IllegalStateException("Could not delete data element from dao", e);
			}
			if (delete != 1) {
				result= false;
			}
		}
		else
			return false;
		return result;
	}
	@Override
	public boolean removeAll(Collection<?> c) {
		loadIfNull();
		boolean changed = false;
		// Each element goes through remove(Object), so each match is deleted from the database one
		// at a time, and the result is true if any removal returned true.
		for (Object data : c) {
			if (remove(data)) {
				changed = true;
			}
		}
		return changed;
	}
	@Override
	public boolean retainAll(Collection<?> c) {
		return super.retainAll(c);
	}
	@Override
	public int updateAll() throws SQLException {
		loadIfNull();
		int updatedC=0;
		// Adds up the row counts that the dao reports for each cached element; the cache is not
		// reloaded afterwards.
		for (T data : results) {
			updatedC += dao.update(data);
		}
		return updatedC;
	}
	@Override
	public int refreshAll()  throws SQLException {
		loadIfNull();
		int updatedC=0;
		for (T data : results) {
			updatedC += dao.refresh(data);
		}
		return updatedC;
	}
	@Override
	public int refreshCollection() throws SQLException {
		// Runs a new query even when the cache is already loaded and returns the new row count.
		results = dao.query(getPreparedQuery());
		return results.size();
	}
	
	
	@Override
	public boolean equals(Object obj) {
		// Both sides are loaded before comparing, so equals can trigger up to two queries;
		// collections of any other type are never equal.
		loadIfNull();
		boolean equal;
		if (obj instanceof EazyForeignCollection) {
			@SuppressWarnings("unchecked")
			EazyForeignCollection<T, ID> other = (EazyForeignCollection<T, ID>)obj;
			other.loadIfNull();
			equal= results.equals(other.results);
		} 
		else 
		{
			equal=false;
		}
		return equal;
	}
	@Override
	public int hashCode() {
		loadIfNull();
		// Hashes the same list that equals compares, so equal collections give equal hash codes.
		return results.hashCode();
	}

}
