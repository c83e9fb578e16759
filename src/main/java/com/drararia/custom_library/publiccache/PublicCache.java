/*
 * One cached entry: a string key, a serialized value and its row id.
 */
package com.drararia.custom_library.publiccache;

@Table(name = "PublicCache")
public class PublicCache {
    @Column(name = "key")
    public String key = "";

    @Column(name = "publicObj")
    public Object publicObj;

    @Column(isId = true, name = "id")
    public long id;
}
