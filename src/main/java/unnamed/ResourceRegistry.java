/*
 * Finds media resources across a list of ResourceSource objects and keeps a cache built from each
 * source's index resource. register puts a source at the front of the list, so newer sources are
 * searched first. indexBundle then reads that source's index to cache entries for the current
 * state and language. refresh switches the state and language, empties the cache and reindexes
 * every source. find answers from the cache first and otherwise asks each source in turn.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

public class ResourceRegistry {
    private Hashtable cache = new Hashtable();
    private ObjectList sources;
    private ObjectList ids;
    private int state;
    private int languageId;

    public static ResourceRegistry getInstance() {
        return ResourceRegistryHolder.INSTANCE;
    }

    private ResourceRegistry(byte unused) {
        this.sources = new ObjectList();
        this.ids = new ObjectList();
        this.state = 0;
        // Starting language; refresh replaces it together with the state.
        this.languageId = 1033;
    }

    ResourceRegistry() {
        this((byte) 0);
    }

    /**
     * State becomes 1 on every call, and every source is reindexed from scratch with the new
     * language.
     */
    public final Loader refresh(int ignoredId, int languageId) {
        this.state = 1;
        this.languageId = languageId;
        this.cache.clear();
        this.ids.removeAllElements();

        int count = this.sources.size();
        for (int i = 0; i < count; i++) {
            indexBundle((ResourceSource) this.sources.elementAt(i));
        }
        return Loader.OK;
    }

    public final int getLanguageId() {
        return this.languageId;
    }

    public final Loader register(ResourceSource source) {
        this.sources.insertElementAt(source, 0);
        return indexBundle(source);
    }

    public final MediaData find(String fourCC, int key) {
        ResourceKey cacheKey = new ResourceKey(fourCC, key);
        MediaData cached = (MediaData) this.cache.get(cacheKey);

        // An entry whose data is null counts as a miss; key -1 is answered only from the cache.
        if (cached != null && cached.data != null) {
            return cached;
        }
        if (key != -1) {
            int count = this.sources.size();
            for (int i = 0; i < count; i++) {
                ResourceSource source = (ResourceSource) this.sources.elementAt(i);
                // Hits found in the sources are returned without being cached.
                MediaData data = source.find(fourCC, key);
                if (data != null) {
                    return data;
                }
            }
        }
        return null;
    }

    public final MediaData findByKey(int key) {
        MediaData data = null;
        int count = this.sources.size();

        for (int i = 0; i < count; i++) {
            ResourceSource source = (ResourceSource) this.sources.elementAt(i);
            if ((data = source.findByKey(key)) != null) {
                return data;
            }
        }
        // A source's own key lookup wins; only after all of them fail is "aSTR" with this key
        // tried through the cache and the sources.
        return find("aSTR", key);
    }

    private Loader indexBundle(ResourceSource source) {
        MediaData data;
        byte[] raw;
        // Index layout: the count is in bytes 2-3, the record size in 4-5, and records start at
        // byte 6. Each record holds the state, a four-character type name, the language, the cache
        // key and the lookup key, all numbers as 16-bit big-endian values.
        if ((data = source.find("aRIL", 1)) != null && (raw = data.data) != null) {
            int countHigh = raw[2] & 255;
            int offsetHigh = raw[4] & 255;
            int count = (countHigh << 8) | (raw[3] & 255);
            int recordSize = (offsetHigh << 8) | (raw[5] & 255);
            int offset = 6;

            for (int i = 0; i < count; i++) {
                int searchState = ((raw[offset] & 255) << 8) | (raw[offset + 1] & 255);
                Integer indexKey = new Integer(searchState);
                if (!this.ids.contains(indexKey)) {
                    this.ids.addElement(indexKey);
                }

                String name;
                try {
                    name = new String(raw, offset + 2, 4, "ISO-8859-1");
                } catch (UnsupportedEncodingException ex) {
                    name = "";
                }

                int languageId = ((raw[offset + 6] & 255) << 8) | (raw[offset + 7] & 255);
                int cacheKey = ((raw[offset + 8] & 255) << 8) | (raw[offset + 9] & 255);
                int findKey = ((raw[offset + 10] & 255) << 8) | (raw[offset + 11] & 255);

                // A zero state or language matches any; a record with state 0 and language 0 is
                // cached under state 0 and under state 1.
                if ((searchState == this.state || searchState == 0) && (this.languageId == languageId || languageId == 0)) {
                    int sourceCount = this.sources.size();
                    for (int j = 0; j < sourceCount; j++) {
                        ResourceSource registered = (ResourceSource) this.sources.elementAt(j);
                        MediaData found = registered.find(name, findKey);
                        // Every registered source is searched and each hit overwrites the last, so
                        // the source at the end of the list, the earliest registered, fills the
                        // entry.
                        if (found != null) {
                            this.cache.put(new ResourceKey(name, cacheKey), found);
                        }
                    }
                }
                offset += recordSize;
            }
        }

        // The source is given the current language and state after its index has been processed.
        source.refresh(this.languageId, this.state);
        return Loader.OK;
    }
}
