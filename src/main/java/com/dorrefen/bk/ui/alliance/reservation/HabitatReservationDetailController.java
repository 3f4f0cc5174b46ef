/*
 * Detail screen for one castle reservation, picked by the "reservationId" argument. Each rebuild
 * looks the reservation up in the session database by id and rebuilds the inner ReservationRows
 * section. That section adds approve, reject and delete rows depending on the session player's
 * right to manage reservations and on whether the reservation is theirs. rejectReservation and
 * deleteReservation hand the reservation's id to ReservationDialogs, which asks before acting.
 */
package com.dorrefen.bk.ui.alliance.reservation;

import android.os.Bundle;

import app.reservation.HabitatReservationDetailEventListener;
import app.reservation.HabitatReservationDetailSection;
import app.section.cell.SectionCellFactory;
import app.util.ReservationDialogs;

import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.Player;
import com.dorrefen.bk.model.habitat.HabitatReservation;
import com.dorrefen.bk.ui.common.controller.ListViewController;

import java.util.ArrayList;
import java.util.List;

import sectionlist.BaseSection;
import sectionlist.SectionItem;

/**
 * One castle reservation: the castle, the player who asked, its date, and approve, reject or
 * delete for those who may manage it.
 */
public class HabitatReservationDetailController extends ListViewController {

    /**
     * Subtypes that tag the object rows; getViewType picks the cell factory by them.
     */
    private static final int ROW_PLAYER = 1;
    private static final int ROW_APPROVE = 4;
    private static final int ROW_REJECT = 5;
    private static final int ROW_DELETE = 6;

    private int reservationId;
    private HabitatReservation reservation;
    private HabitatReservationDetailEventListener detailListener;

    private final ReservationRows rows = new ReservationRows();

    /** The rows of the reservation. */
    private class ReservationRows extends BaseSection {
        @Override
        public SectionCellFactory getViewType(int subType) {
            // Only the player row's subtype gets spacerFactory; every other subtype gets
            // buttonFactory.
            return subType == ROW_PLAYER ? SectionCellFactory.spacerFactory : SectionCellFactory.buttonFactory;
        }

        void build() {
            items = new ArrayList();
            // With no reservation found, the section is still added, but with no rows.
            if (reservation == null) {
                return;
            }
            items.add(SectionItem.SectionItems.infoText(reservation.getHabitat().getName(getContext())));
            items.add(newObjectItem(ROW_PLAYER, reservation.getPlayer()).build());
            // The date row appears only for an accepted reservation that has a date.
            if (reservation.isAccepted() && reservation.getDate() != null) {
                items.add(SectionItem.SectionItems.text(reservation.getDate().format(getContext())));
            }
            Player player = getSession().player;
            // Own means the reservation's player has the session player's id; a reservation
            // without a player is never own.
            boolean own = reservation.getPlayer() != null && reservation.getPlayer().getId() == player.getId();
            // Approve and reject need both the manage right and a confirmable reservation, while
            // delete needs the manage right or ownership. Example: a non-manager viewing their own
            // accepted reservation gets name, player, date, spacer and delete.
            if (player.canManageReservations()) {
                if (reservation.isConfirmable()) {
                    items.add(SectionItem.SectionItems.spacer());
                    items.add(newObjectItem(ROW_APPROVE, reservation).build());
                    items.add(newObjectItem(ROW_REJECT, reservation).build());
                }
            }
            if (player.canManageReservations() || own) {
                items.add(SectionItem.SectionItems.spacer());
                items.add(newObjectItem(ROW_DELETE, reservation).build());
            }
        }
    }

    public static void open(Controller controller, int reservationId) {
        Bundle args = new Bundle(1);
        args.putInt("reservationId", reservationId);
        controller.openController(HabitatReservationDetailController.class, args);
    }

    @Override
    public String getTag() {
        return "HabitatReservationDetailController";
    }

    @Override
    protected int getTitleResId() {
        return R.string.reservation;
    }

    @Override
    public void readArguments() {
        this.reservationId = getArguments().getInt("reservationId");
    }

    @Override
    protected void createModels() {
        this.detailListener = new HabitatReservationDetailEventListener(this);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        addTrackingType("ObType_ALLIANCE");
        addTrackingType("ObType_PLAYER");
        addTrackingType("ObType_EXTERNAL_PLAYER");
    }

    private HabitatReservation findReservation() {
        // Linear scan for the first reservation with a matching id; null when none has it, for
        // example after it was removed from the database.
        for (HabitatReservation r : getSession().database.getHabitatReservations()) {
            if (r.getId() == this.reservationId) {
                return r;
            }
        }
        return null;
    }

    @Override
    protected List createSections() {
        // Looked up on every rebuild, before build runs, because build reads this field.
        this.reservation = findReservation();
        List sections = new ArrayList(1);
        this.rows.build();
        sections.add(new HabitatReservationDetailSection(this.rows, getSectionContext(), this.detailListener));
        return sections;
    }

    /** Asks, then declines the reservation. */
    public void rejectReservation() {
        if (this.reservation != null) {
            ReservationDialogs.rejectReservation(getBkActivity(), this.reservation.getId());
        }
    }

    /** Asks, then deletes (or withdraws the own) reservation. */
    public void deleteReservation() {
        if (this.reservation != null) {
            boolean own = this.reservation.getPlayer() != null
                    && this.reservation.getPlayer().getId() == getSession().player.getId();
            // The third argument is true only for the player's own accepted reservation; a manager
            // deleting someone else's passes false. The fourth argument is always false here.
            ReservationDialogs.confirmDelete(this, this.reservation.getId(), own && this.reservation.isAccepted(), false);
        }
    }
}
