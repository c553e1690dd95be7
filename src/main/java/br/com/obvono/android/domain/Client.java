/*
 * Client entry for the filter list; its toString returns the name, which ArrayAdapter shows.
 */
package br.com.obvono.android.domain;

public class Client {
    private Long id;
    private String name;

    public Client(Long id, String name) {
        this.id = id;
        this.name = name;
    }

    public Long getId() {
        return id;
    }

    @Override
    public String toString() {
        return name;
    }
}
