/*
 * Holds a container count for one ship and container type. The getter scales the stored count by
 * the numeric container type divided by 20.
 */
package com.eltador.util;

public class ArmatorStat {

    private String navire;
    private String typeConteneur;
    private Long totalConteneur;

    public ArmatorStat() {
    }

    public ArmatorStat(String navire, String typeConteneur, Long totalConteneur) {
        this.navire = navire;
        this.typeConteneur = typeConteneur;
        this.totalConteneur = totalConteneur;
    }

    public String getNavire() {
        return navire;
    }

    public void setNavire(String navire) {
        this.navire = navire;
    }

    public String getTypeConteneur() {
        return typeConteneur;
    }

    public void setTypeConteneur(String typeConteneur) {
        this.typeConteneur = typeConteneur;
    }

    public Long getTotalConteneur() {

        // A null stored count reads as 0. For example, type "40" gives factor 2, so 3 becomes 6,
        // and "45" also gives factor 2 by integer division. A type below 20, a non-numeric type or
        // a null type keeps the raw count, since Integer.valueOf throws NumberFormatException for
        // those.
        long total = totalConteneur == null ? 0 : totalConteneur;

        try {

            int type = Integer.valueOf(this.typeConteneur);
            int facteur = type / 20;

            if (facteur > 0) {
                total = facteur * total;
            }

        } catch (NumberFormatException e) {
        }

        return total;
    }

    public void setTotalConteneur(Long totalConteneur) {
        this.totalConteneur = totalConteneur;
    }

}
