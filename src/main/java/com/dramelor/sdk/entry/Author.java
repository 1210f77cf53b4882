/*
 * Holds an article's author-related metadata lists and flattens them into one ordered display list
 * of AuthorBean rows. getListObject walks six sections in a fixed order: contributors,
 * corresponding authors, author notes, keywords, history and editors. For each non-empty section
 * it emits a header row of type 0, then that section's rows. String sections are wrapped in
 * anonymous AuthorBean rows whose type marks the kind (4 corresponding author, 1 keywords, 5
 * editor), while Contrib, Fn and History elements are added directly as AuthorBean rows. The
 * list_funding list is stored and exposed through its accessors, but it never appears in the
 * flattened list.
 */
package com.dramelor.sdk.entry;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Author implements Serializable {

    public String id;
    /**
     * Reused output buffer: getListObject clears and refills this same instance on every call, so
     * a list returned earlier changes when the method runs again.
     */
    public List<AuthorBean> list = new ArrayList<>();

    public List<Contrib> list_contrib;
    public List<String> list_corresp;
    public List<String> list_editor;
    public List<String> list_funding;
    public List<Fn> list_author_notes;
    public List<History> list_history;
    public List<String> list_kwd;

    /**
     * Precondition: list_contrib, list_corresp, list_author_notes, list_kwd, list_history and
     * list_editor must all be non-null, because each is sized first. Example: two contributors,
     * keywords [x, y] and the rest empty give [header, c1, c2, header, "x!y"], which has five
     * rows.
     */
    public List<AuthorBean> getListObject() {

        list.clear();
        if (list_contrib.size() > 0) {
            // Section header row with type 0 and a fixed caption; the rows after it belong to this
            // section until the next type-0 row.
            list.add(new AuthorBean() {
                @Override
                public String getItemTitle() {
                    return "贡献者信息";
                }

                @Override
                public int getItemType() {
                    return 0;
                }
            });
            if (list_contrib != null) {
                list.addAll(list_contrib);
            }
        }
        if (list_corresp.size() > 0) {
            list.add(new AuthorBean() {
                @Override
                public String getItemTitle() {
                    return "通信作者";
                }

                @Override
                public int getItemType() {
                    return 0;
                }
            });
            if (list_corresp != null) {
                // Each corresponding-author string becomes its own type-4 row, and each anonymous
                // row captures the string from its own iteration.
                for (int i = 0; i < list_corresp.size(); i++) {
                    String item = list_corresp.get(i);
                    list.add(new AuthorBean() {
                        @Override
                        public String getItemTitle() {
                            return item;
                        }

                        @Override
                        public int getItemType() {
                            return 4;
                        }
                    });
                }

            }
        }
        if (list_author_notes.size() > 0) {
            list.add(new AuthorBean() {
                @Override
                public String getItemTitle() {
                    return "作者声明";
                }

                @Override
                public int getItemType() {
                    return 0;
                }
            });
            // Fn elements are appended as they are, with whatever item type they report
            // themselves.
            if (list_author_notes != null) {
                list.addAll(list_author_notes);
            }
        }
        if (list_kwd.size() > 0) {
            list.add(new AuthorBean() {
                @Override
                public String getItemTitle() {
                    return "关键词";
                }

                @Override
                public int getItemType() {
                    return 0;
                }
            });
            if (list_kwd != null) {
                // All keywords are joined into a single type-1 row with "!" between them, so [a,
                // b, c] gives "a!b!c"; index 0 is appended without a leading separator.
                final StringBuilder stringBuilder = new StringBuilder();
                for (int i = 0; i < list_kwd.size(); i++) {
                    String kwd = list_kwd.get(i);
                    if (i == 0) {
                        stringBuilder.append(kwd);
                    } else {
                        stringBuilder.append("!" + kwd);
                    }
                }
                list.add(new AuthorBean() {
                    @Override
                    public String getItemTitle() {
                        return stringBuilder.toString();
                    }

                    @Override
                    public int getItemType() {
                        return 1;
                    }
                });
            }
        }
        if (list_history.size() > 0) {
            list.add(new AuthorBean() {
                @Override
                public String getItemTitle() {
                    return "历史";
                }

                @Override
                public int getItemType() {
                    return 0;
                }
            });
            // History elements are appended directly after the header, in their stored order.
            if (list_history != null) {
                list.addAll(list_history);
            }
        }
        if (list_editor.size() > 0) {
            list.add(new AuthorBean() {
                @Override
                public String getItemTitle() {
                    return "本文编辑";
                }

                @Override
                public int getItemType() {
                    return 0;
                }
            });
            if (list_editor != null) {
                // Each editor string becomes its own type-5 row, so editors can be told apart from
                // corresponding authors, which use type 4.
                for (int i = 0; i < list_editor.size(); i++) {
                    String item = list_editor.get(i);
                    list.add(new AuthorBean() {
                        @Override
                        public String getItemTitle() {
                            return item;
                        }

                        @Override
                        public int getItemType() {
                            return 5;
                        }
                    });
                }
            }
        }
        return list;
    }

    public String getId() {
        return id;
    }

    public List<Fn> getList_author_notes() {
        return list_author_notes;
    }

    public List<Contrib> getList_contrib() {
        return list_contrib;
    }

    public List<String> getList_corresp() {
        return list_corresp;
    }

    public List<String> getList_editor() {
        return list_editor;
    }

    public List<String> getList_funding() {
        return list_funding;
    }

    public List<History> getList_history() {
        return list_history;
    }

    public List<String> getList_kwd() {
        return list_kwd;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setList_author_notes(List<Fn> list_author_notes) {
        this.list_author_notes = list_author_notes;
    }

    public void setList_contrib(List<Contrib> list_contrib) {
        this.list_contrib = list_contrib;
    }

    public void setList_corresp(List<String> list_corresp) {
        this.list_corresp = list_corresp;
    }

    public void setList_editor(List<String> list_editor) {
        this.list_editor = list_editor;
    }

    public void setList_funding(List<String> list_funding) {
        this.list_funding = list_funding;
    }

    public void setList_history(List<History> list_history) {
        this.list_history = list_history;
    }

    public void setList_kwd(List<String> list_kwd) {
        this.list_kwd = list_kwd;
    }


}
